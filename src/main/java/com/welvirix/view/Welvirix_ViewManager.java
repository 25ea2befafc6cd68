/*
 * Abstract hooks that a subclass fills in for a web view: setting its client, loading its content
 * and reacting to close. The client has to be set before loading for it to handle the first page
 * load.
 */
package com.welvirix.view;

import android.webkit.WebView;

/**
 * What a Welvirix_View shows is decided by its view manager: how the web view handles pages, what
 * it loads, and what happens when the view closes.
 */
public abstract class Welvirix_ViewManager
{
	protected abstract void linkWebClientToView(WebView webView);

	protected abstract void onContentLoadingProcess(WebView webView);

	protected abstract void onCloseAction();
}
