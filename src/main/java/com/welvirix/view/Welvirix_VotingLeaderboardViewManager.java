/*
 * Shows a voting leaderboard page in a WebView. onContentLoadingProcess reads the leaderboard id
 * and schema from the intent and starts an LBContentUpdateTask. That task fetches the page text on
 * a background thread through getHTMLContentFromServer, then passes it to loadHTMLInWebView on the
 * UI thread. The localLoad and firstLoad flags are shared between these steps and the
 * WebViewClient callbacks: localLoad chooses between fresh server content (which is also cached in
 * shared preferences) and the cached copy or bundled error page, while firstLoad lets the page
 * start caused by that load pass unhandled. lastLeaderboardId and lastLeaderboardSchema keep the
 * last request so it can be repeated later.
 */
package com.welvirix.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyVotingLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestVotingLeaderboardByIdCall;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_Utils;

import java.io.IOException;
import java.util.ArrayList;

public class Welvirix_VotingLeaderboardViewManager extends Welvirix_ViewManager {

	// Members
	private Welvirix_View 	currentWelvirixView = null;
	private static String 	mime = "text/html";
	private static String 	encoding = "UTF-8";
	private int 			leaderboardId = 0;
	private int 			leaderboardSchema = 0;
	private boolean			localLoad;
	private boolean 		firstLoad;
	
	/**
	 * An id equal to this value makes the fetch look up the nearest leaderboard by schema instead
	 * of by id.
	 */
	private static final int GPCUNKNOWN = -1;
	
	// Used to store the parameter of the last used leaderboard
	private int 	 		lastLeaderboardId;
	private int 	 		lastLeaderboardSchema;
	
	// Preferences values for cached data
	private static String gpcCACHEDHTMLTAG = "CACHEHTMLKEY";
	/**
	 * Default returned by getString when nothing is cached; a stored value equal to it is also
	 * treated as no cache.
	 */
	private static String gpcCACHEDHTMLNOTEXIST = "";
		
	/***** METHODS *******/
	/**
	 * Public methods
	 */
	public Welvirix_VotingLeaderboardViewManager(Welvirix_View currentView) {
		this.currentWelvirixView = currentView;
	}

	/**
	 * Overridden from parent class.
	 */
	@Override
    protected void linkWebClientToView(WebView webView) {
		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Loading web: " + url + " [FirstLoad: " + (firstLoad ? "TRUE" : "FALSE") + "] [LocalLoad: " + (localLoad ? "TRUE" : "FALSE") + "]");
			
				// onPostExecute sets firstLoad just before calling loadDataWithBaseURL, so the
				// first page start after that is our own load; it is skipped once and the flag is
				// cleared.
				if (firstLoad) {
					firstLoad = false;
					return;
				}
				
				// Any later page start at the base URL used for the bundled error page is treated
				// as a retry. Loading is stopped and a new task fetches the last requested id and
				// schema again.
				if (url.compareTo("file:///android_asset/welvirix_www/") == 0) {
					webView.stopLoading();
	                webView.clearView();
	                if( webView.canGoBack() )
	                	webView.goBack();
				
					new LBContentUpdateTask().execute(lastLeaderboardId, lastLeaderboardSchema, webView);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(), "failed: " + failingUrl + ", error code: " + errorCode + " [" + description + "]");
				
				// Let's stop the load and reload from local error page
				webView.stopLoading();
                webView.clearView();
                
                if( webView.canGoBack() )
                	webView.goBack();
                 
                // We determine the control is local (either an invalid page or
                // connection problem have to pass here)
                localLoad = true;
                if (Welvirix_Constants.isDEBUG())
    				Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(), "Loading web from error event: [FirstLoad: " + (firstLoad ? "TRUE" : "FALSE") + "] [LocalLoad: " + (localLoad ? "TRUE" : "FALSE") + "]");
                
                // We try to undoubtedly load the error page of Welvirix
                loadHTMLInWebView(null, webView);
                super.onReceivedError(webView, errorCode, description, failingUrl);
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(), "shouldOverrideUrlLoading: Checking url: " + url);
						
				try {
					Uri Uri = android.net.Uri.parse(url);
					String gpcviewmode = Uri.getQueryParameter("gpcview");
					// A link carrying the query parameter gpcview=inapp returns false, so the
					// WebView loads it itself. Any other link is handed to an ACTION_VIEW
					// activity, and returning true keeps the WebView from loading it. If parsing
					// or starting the activity throws, it falls back to loading in the WebView.
					if ((gpcviewmode != null) && (gpcviewmode.equalsIgnoreCase("inapp")))
							return false;
					
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri);
					currentWelvirixView.startActivity(intent);
					
				} catch(Exception e) {
					if (Welvirix_Constants.isDEBUG()) e.printStackTrace();
					return false;
				}
				
				return true;
			}
		});
	}
	
	@Override
	protected void onCloseAction() {
		// The close event is forwarded only when running under Unity.
		if (Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY)
			Welvirix_UnityJavaFacade.sendCloseDashboardEvent();
	}
	
	/**
	 * Overridden from parent class.
	 */
	@Override
	protected void onContentLoadingProcess(WebView targetView) {
		localLoad = false;
		// Bundle.getInt yields 0 when a key is missing, so a missing id is fetched as id 0 rather
		// than by schema.
		leaderboardId = currentWelvirixView.getIntent().getExtras().getInt("GPC_LBIDPARAM");
		leaderboardSchema = currentWelvirixView.getIntent().getExtras().getInt("GPC_LBSCHEMAPARAM");

        new LBContentUpdateTask().execute(leaderboardId, leaderboardSchema, targetView);
	}
	
	/**
	 * Private methods
	 */
	private String getHTMLContentFromServer(int leaderboardId, int leaderboardSchema) {
		String result = null;
		
		if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(), "Enter in getHTMLContentFromServer with id: " + leaderboardId + " and schema: " + leaderboardSchema);
		// These values are kept so that onPageStarted can repeat the request on a retry.
		lastLeaderboardId = leaderboardId;
		lastLeaderboardSchema = leaderboardSchema;
		
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(), "Trying to launch the Welvirix web view");
		
		try {
			// localLoad starts false so a successful call counts as server content. It becomes
			// true, with a null result, when the service is inactive or the call throws.
			localLoad = false;
			if(Welvirix_Constants.isServiceActive()) {
				if (leaderboardId != GPCUNKNOWN)
				{
					Welvirix_GetHierarchyVotingLeaderboardByIdCall call = new Welvirix_GetHierarchyVotingLeaderboardByIdCall();
					String url = call.runCall(leaderboardId, Welvirix_GetCall.Format.HTML);
					result = url;
				} else {
					Welvirix_GetNearestVotingLeaderboardByIdCall call = new Welvirix_GetNearestVotingLeaderboardByIdCall();
					String url = call.runCall(leaderboardSchema, Welvirix_GetCall.Format.HTML);
					result = url;
				}
			}
			else {
				// The exception is only built for its debug stack trace and is never thrown.
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("voting leaderboard view");
				if (Welvirix_Constants.isDEBUG()) e.printStackTrace();
				localLoad = true;
			}
		} catch (Exception e){
			localLoad = true;
			if (Welvirix_Constants.isDEBUG()) e.printStackTrace();
		} 
		return result;
	}
	
	private void loadHTMLInWebView(String HTML, WebView targetView) {
		String contentUrl = null;
		String content = null;
		
		if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(), "Enter in loadHTMLInWebView: " + HTML);

		SharedPreferences sharedPreferences = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);

		// Server content overwrites the single cached entry and uses the server URL as base, so
		// relative references resolve against the server.
		if (!localLoad) {
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(), "Getting leaderboard from server");
			contentUrl = Welvirix_Constants.getServerUrl();
			content = HTML;
			
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			sharedPreferencesEditor.putString(gpcCACHEDHTMLTAG, HTML);
			sharedPreferencesEditor.commit();
		} else {
			// Fallback order: the cached server page with the server base URL, otherwise the
			// bundled errorpage.html with the asset folder as base. If the asset cannot be read,
			// the view receives empty content.
			content = sharedPreferences.getString(gpcCACHEDHTMLTAG, gpcCACHEDHTMLNOTEXIST);
			if (content.compareTo(gpcCACHEDHTMLNOTEXIST) == 0) {
				if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(), "Getting local default leaderboard");
				contentUrl = "file:///android_asset/welvirix_www/";
				try {
					content = Welvirix_Utils.convertStreamToString(Welvirix_Constants.getServiceContext().getAssets().open("welvirix_www/errorpage.html"));
				} catch (IOException e) {
					content = "";
					if (Welvirix_Constants.isDEBUG()) e.printStackTrace();
				}
			} else {
				if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(), "Getting cached leaderboard");
				contentUrl = Welvirix_Constants.getServerUrl();
			}
		}
		
		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_VotingLeaderboardViewManager.class.toString(), "[AsyncTask_onPostExecute] Html: " + HTML);
		
		// The history URL is null, so the back list records no separate URL for this content.
		targetView.loadDataWithBaseURL(contentUrl, content, mime, encoding, null);
	}

	/**
	 * Parameters must be given in the order Integer id, Integer schema, WebView to match the casts
	 * in doInBackground. The result list holds the fetched text and then the same WebView.
	 */
	class LBContentUpdateTask extends AsyncTask<Object, Void, ArrayList<Object>> {
    
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			// The dialog is created and shown on the UI thread before the fetch starts.
			mProgressDialog = new ProgressDialog(currentWelvirixView);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		}

		@Override
		protected ArrayList<Object> doInBackground(Object... params) {
		
			int id = (Integer)params[0];
			int schema = (Integer)params[1];
			WebView target = (WebView)params[2];
        
			// This runs off the UI thread and writes the localLoad, lastLeaderboardId and
			// lastLeaderboardSchema fields that loadHTMLInWebView and onPageStarted later read.
			String HTML = getHTMLContentFromServer(id, schema);
			ArrayList<Object> returnObjects = new ArrayList<Object>();
						
			returnObjects.add(HTML);
			returnObjects.add(target);
			
			return returnObjects;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			String HTML = (String)result.get(0);
			WebView target = (WebView)result.get(1);
		
			// Must be set before loading so that onPageStarted ignores the start of this load.
			firstLoad = true;
			loadHTMLInWebView(HTML, target);
			
			// We remove the throbbing, unless the view was closed or recreated meanwhile: its
			// windows, the dialog's among them, are gone then
			if (mProgressDialog.getWindow().getDecorView().getWindowToken() != null)
				mProgressDialog.dismiss();
		}
	}
}
