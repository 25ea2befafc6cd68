package com.welvirix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welvirix.service.Welvirix_Activity;
import com.welvirix.utils.Welvirix_Constants;

/**
 *
 * This class is to manage Welvirix web view type containers. This class is very specific to the type of view requested
 * from the client and is the webView container. For example, could contain a webview with a leaderboard content 
 * or with a voting leaderboard content (for localization algorithm process).
 * 
 */
public class Welvirix_View extends Welvirix_Activity
{	
	/* The web view to contain all the specific content*/
	protected WebView mWebView = null;
	
	/* The layout for all the view elements*/
	private RelativeLayout layout = null;
	
	/* The close button welvirix custom view*/
	private Welvirix_CustomCloseButton closeButtonView = null;
	
	/* Close button width - 70 default*/
	private static int closeButtonWidth = 70;

	/* Close button height - 50 default*/
	private static int closeButtonHeight = 50;
	
	/* View manager*/
	private Welvirix_ViewManager viewManager = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		//Create the correct view manager according to the view identifier
		int viewIdentifier = this.getIntent().getExtras().getInt("GPC_VIEWMANAGER");
		// Each instance of this activity has its own manager. Missing extras crash here; a missing
		// key gives 0.
		viewManager = Welvirix_ViewManagerFactory.getManager(this, viewIdentifier);
		
		//Create the content of this view (layout) as a WebView view (method overriding)
		Context context = Welvirix_Constants.getServiceContext();
		// Falls back to this activity when no service context has been set. The layout below
		// always uses the activity.
		if(context == null)
			context = this; 
					
		//Create the WebView
		mWebView = new WebView(context);
		
		//Create the close button
		closeButtonView = new Welvirix_CustomCloseButton(context, closeButtonWidth, closeButtonHeight);
		closeButtonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// Marks and redraws the button gray before the view closes.
				closeButtonView.setCloseActionMode();
				closeButtonView.invalidate();
				
				//Close the view clicking the close button
				onBackPressed();
			}
		});
		
		layout = new RelativeLayout(this);
		
		//Add the layout as the view content
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);
		
        // The web view fills the layout. The button is added after it, so it draws on top at the
        // top right: 70 x 50 with a 3 px right margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(params);

        //Add the web view
        layout.addView(mWebView);
        
        //Add the close button
        RelativeLayout.LayoutParams closeButtonParam = new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight);
        closeButtonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParam.setMargins(0, 0, 3, 0);
        closeButtonView.setLayoutParams(closeButtonParam);
        layout.addView(closeButtonView);
				
		//The client webViewClient
		viewManager.linkWebClientToView(mWebView);
		mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.setBackgroundColor(Color.parseColor("#524f4f"));
        
        //Enable Javascript!
        final WebSettings webSettings = mWebView.getSettings();        
        webSettings.setJavaScriptEnabled(true);
        // Cache mode is chosen once, at creation. It switches to cache-first only if no connected
        // network exists then.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        
        //If no network, try to use the cache system
        if(!isNetworkAvailable())
        	webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        
        mWebView.setVisibility(View.VISIBLE);
    	closeButtonView.setVisibility(View.VISIBLE);

		//Perform the specific content loading process
		viewManager.onContentLoadingProcess(mWebView);
	}	
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }

    @Override
    protected void onDestroy()
    {
    	// The web view holds this activity: release it and its web resources with the activity
    	layout.removeView(mWebView);
    	mWebView.destroy();
    	super.onDestroy();
    }
    
    /**
     * Also reached from the close button. The activity finishes first, then the Unity call stack
     * grows, then the manager's close action runs.
     */
    @Override
	public void onBackPressed() 
    {
    	//First call the standard close button behavior
		super.onBackPressed();	
		
		//Only increase the call stack for Unity source
		if(Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY)
		{
			//Increasing the stack call
			Welvirix_Constants.addStackCall();
			if (Welvirix_Constants.isDEBUG()) 
	    		Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Increasing call stack from close button action");
		}
		
		//Now execute the specific view action when closes
		viewManager.onCloseAction();
	}
    
    /**
     * This method checks if a network is enable or not.
     * 
     */
	private boolean isNetworkAvailable() 
	{
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
