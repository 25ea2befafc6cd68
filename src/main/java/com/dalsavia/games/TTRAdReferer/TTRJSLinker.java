package com.dalsavia.games.TTRAdReferer;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class TTRJSLinker implements TTRAdRefererSingleton.TTRUiLinker {
    String TAG = "TTRJSLinker";
    TTRUiEventHandler handler;
    Activity activity;
    WebView webView;
    private String jsData;
    private String jsResponseData;
    String jsGameId;


    public TTRJSLinker(TTRUiEventHandler _handler, Activity _activity,WebView _webview,String _jsGameId) {
        handler = _handler;
        activity = _activity;
        webView = _webview;
        jsGameId = _jsGameId;
        TTRAdRefererSingleton.getInstance().attachTTRUIListener(this);
    }

    /**
     * WebView calls bridge methods on a background thread, so handler.onTTREvent runs off the UI
     * thread.
     */
    @JavascriptInterface
    public void jsFnCall(String gameId, String bsbId, int targetScore) {
        Log.d(TAG, "jsFnCall:" + gameId + " qty: " + targetScore);
        if (handler != null) {
           handler.onTTREvent(gameId, bsbId, activity,targetScore);
        }
    }

    @JavascriptInterface
    public String getJsData(){
        Log.d(TAG, "getJsData:" + jsData);
         return jsData;
    }

    public void setJsData(String _jsData){
        jsData = _jsData;
        Log.d(TAG, "setJsData:" + jsData);
    }

    public void javaFnCall(final String webUrl, String _ttrData){
        Log.d("TTRJSLinker","javaFnCall");
        // The data is stored before the load so the page can pull it through getJsData once it
        // runs.
        setJsData(_ttrData);
        // loadUrl must run on the UI thread. While the activity is finishing the load is skipped,
        // but the data set above stays stored.
        if(!activity.isFinishing())
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(webUrl);
            }
        });
    }

    @JavascriptInterface
    public String getJsResponseData() {
        Log.d(TAG, "getJsResponseData:" + jsResponseData);
        return jsResponseData;
    }

    void setJsResponseData(String _jsResponseData) {
        jsResponseData = _jsResponseData;
    }

    @JavascriptInterface
    public String getJsGameId() {
        Log.d(TAG, "getJsGameId:" + jsGameId);
        return jsGameId;
    }

    void setJsGameId(String _jsGameId) {
        jsGameId = _jsGameId;
    }

    @Override
    public void onTTRUIDataEvent(String _ttrData, String _url)
    {
        // Clears any earlier reply so the page does not read a stale response for this event.
        setJsResponseData(null);
        javaFnCall(_url,_ttrData);
    }

    @Override
    public void onTTRUIDataEvent(String _ttrData, String _url, String _ttrResponse)
    {
        setJsResponseData(_ttrResponse);
        javaFnCall(_url,_ttrData);
    }
}
