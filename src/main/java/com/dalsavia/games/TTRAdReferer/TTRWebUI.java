package com.dalsavia.games.TTRAdReferer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The offer wall: a web view whose page talks to the SDK through a TTRJSLinker. The offers are
 * first checked against the user's state (TTRPorcessUserData, with the SIM country as GEO); once
 * they are, the linker gets the offers and loads the offer page, which reads them.
 */
public class TTRWebUI extends Activity implements TTRPorcessUserData.TTRDataObserver {

	/** Name under which the page reaches the linker */
	static final String JS_INTERFACE = "TTRJSLinker";

	private TTRJSLinker linker;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TTRAdRefererSingleton ttr = TTRAdRefererSingleton.getInstance();
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		linker = new TTRJSLinker(ttr, this, webView, ttr.getGameID());
		webView.addJavascriptInterface(linker, JS_INTERFACE);
		setContentView(webView);

		new TTRPorcessUserData(this, TTRUtils.getTTRGeoCode(this)).execute();
	}

	@Override
	public void ttrDataValidated(Boolean status, String jsonData) {
		Log.d("TTRWebUI", "ttrDataValidated: " + status);
		TTRAdData data = TTRAdRefererSingleton.getInstance().getTtrAdData();
		if (status && data != null) {
			linker.onTTRUIDataEvent(data.getJsondata(data), TTRAdRefererSingleton.offerPageUrl);
		}
	}

	@Override
	protected void onDestroy() {
		TTRAdRefererSingleton.getInstance().attachTTRUIListener(null);
		super.onDestroy();
	}
}
