/*
 * The fallback manager keeps page loads inside the web view with a default client, loads an error
 * page bundled with the app, and has no work on close.
 */
package com.welvirix.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The manager of a view whose identifier names no content: it shows the bundled error page.
 */
public class Welvirix_DefaultViewManager extends Welvirix_ViewManager
{
	@Override
	protected void linkWebClientToView(WebView webView)
	{
		// A plain WebViewClient makes followed links open in this web view rather than leaving the
		// app.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void onContentLoadingProcess(WebView webView)
	{
		webView.loadUrl("file:///android_asset/welvirix_www/errorpage.html");
	}

	/**
	 * Nothing is held, so closing needs no extra work.
	 */
	@Override
	protected void onCloseAction()
	{
	}
}
