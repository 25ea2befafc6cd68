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
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_Utils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This class is to create the right view (according to network conditions) for the current web leaderboard request.
 * 
 */
public class Welvirix_LeaderboardViewManager extends Welvirix_ViewManager
{	
	/**
	 * An ID of -1 makes the fetch ask for the nearest leaderboard by schema instead of by ID.
	 */
	private static final int GPCUNKNOWN = -1; //In some places we don't know the ID
	
	private static String mime = "text/html";
	private static String encoding = "UTF-8";
	private static String gpcCACHEDHTMLTAG = "CACHEHTMLKEY";
	/**
	 * Default read when nothing is cached; a stored document equal to it is treated as missing
	 * too.
	 */
	private static String gpcCACHEDHTMLNOTEXIST = "";
	
	/* The parent Welvirix view (usualy a Welvirix_View) that contains this view*/
	private Welvirix_View currentWelvirixView = null;
	private boolean localLoad;
	private int lastLeaderboardId;
	private int lastLeaderboardSchema;
	/**
	 * Set just before each fetched document is loaded so the next onPageStarted skips the retry
	 * check once.
	 */
	private boolean firstLoad;
	private int leaderboardId = 0;
	private int leaderboardSchema = 0;
	
	public Welvirix_LeaderboardViewManager(Welvirix_View view)
	{
		currentWelvirixView = view;
	}

	/**
     * This method links the web view client to the web view.
     * 
     * @param webView
     */
	@Override
	protected void linkWebClientToView(WebView webView) 
	{
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Loading web: " + url
							+ " [FirstLoad: " + (firstLoad ? "TRUE" : "FALSE") + "] [LocalLoad: " + (localLoad ? "TRUE" : "FALSE") + "]");

				// The first page start after a load only consumes the flag. A later start on the
				// bundled asset base URL stops that page and fetches the last leaderboard again.
				if(firstLoad)
				{
					firstLoad = false;
				}
				else if(url.compareTo("file:///android_asset/welvirix_www/") == 0)
				{
					//Stop the current call
					webView.stopLoading();
					webView.clearView();
					
					if(webView.canGoBack())
						webView.goBack();
					
					//LB error, so try to update the LB content after the error
					LBContentUpdateTask task = new LBContentUpdateTask();
					// Reuses the ID and schema recorded by the last fetch; before any fetch both
					// are 0.
					task.execute(lastLeaderboardId, lastLeaderboardSchema, webView);						
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) 
			{
				if (Welvirix_Constants.isDEBUG()) 
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "failed: " + failingUrl + ", error code: " + 
							errorCode + " [" + description + "]");
				
				webView.stopLoading();
				webView.clearView();
				if(webView.canGoBack())
					webView.goBack();
				
				//Can't load the reqested url, so load the last content from the cache if available
				localLoad = true;					
				
				if (Welvirix_Constants.isDEBUG()) 
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Loading web from error event:"
							+ " [FirstLoad: " + (firstLoad ? "TRUE" : "FALSE") + "] [LocalLoad: " + (localLoad ? "TRUE" : "FALSE") + "]");
				
				loadHTMLInWebView(null, webView);

				super.onReceivedError(webView, errorCode, description, failingUrl);
			}

			//Open links outside the app unless they ask to stay in the web view
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				if (Welvirix_Constants.isDEBUG()) 
					Log.d(Welvirix_LeaderboardViewManager.class.toString(), "shouldOverrideUrlLoading: Checking url: " + url);
				
				try
				{
					Uri uri = Uri.parse(url);
					
					//Links with the gpcview tag set to "inapp" are loaded in the web view
					String specialActionTag = uri.getQueryParameter("gpcview");
					// Only links whose gpcview parameter is "inapp" (any case) stay in the web
					// view; all others go to an ACTION_VIEW intent.
					if(specialActionTag != null && specialActionTag.equalsIgnoreCase("inapp"))
						return false;
					
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					currentWelvirixView.startActivity(intent);
					
					return true;
				}
				catch(Exception e)
				{
					if (Welvirix_Constants.isDEBUG()) e.printStackTrace();
				}
				
				// Reached when parsing or startActivity throws, so the link then loads inside the
				// web view.
				return false;
			}
		});
	}
		
	/**
     * This method implement all the code necessary to load the content into the webView.
     * 
     * @param webView
     */
	@Override
	protected void onContentLoadingProcess(WebView webView) 
	{
		localLoad = false;
		
		//Schedule a server request
		//Get the parameters
		leaderboardId = currentWelvirixView.getIntent().getExtras().getInt("GPC_LBIDPARAM");
		leaderboardSchema = currentWelvirixView.getIntent().getExtras().getInt("GPC_LBSCHEMAPARAM");
		
		LBContentUpdateTask task = new LBContentUpdateTask();
		task.execute(leaderboardId, leaderboardSchema, webView);
	}

	/**
     * This method contact with the server to obtain the HTML content associated with the leaderboard.
     * 
     * @param leaderboardId
     * @param leaderboardSchema
     */
	private String getHTMLContentFromServer(int leaderboardId, int leaderboardSchema)
	{
		// Runs from doInBackground. Returns null when the service is inactive or the call throws,
		// and sets localLoad so the caller falls back to the cache.
		String htmlDocument = null;
		if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Enter in getHTMLContentFromServer with id: " 
				+ leaderboardId + " and schema: " + leaderboardSchema);

		//Remember this for later use
		lastLeaderboardId = leaderboardId;
		lastLeaderboardSchema = leaderboardSchema;

		if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Trying to launch the Welvirix web view");

		//Perform the server contact
		try 
		{
			// Reset on every attempt so a successful fetch takes the server path in
			// loadHTMLInWebView.
			localLoad = false;
			
			//Check if the service is active
			if(Welvirix_Constants.isServiceActive())
			{
				if(leaderboardId != GPCUNKNOWN)
				{
					//Exect the hierarchy leaderboard
					Welvirix_GetHierarchyLeaderboardByIdCall leaderboardCall = new Welvirix_GetHierarchyLeaderboardByIdCall();
					htmlDocument = leaderboardCall.runCall(leaderboardId, Welvirix_GetCall.Format.HTML);
				}
				else
				{
					//Exect a nearest LB
					Welvirix_GetNearestLeaderboardByIdCall leaderboardCall = new Welvirix_GetNearestLeaderboardByIdCall();
					htmlDocument = leaderboardCall.runCall(leaderboardSchema, Welvirix_GetCall.Format.HTML);
				}
			}
			else
			{
				Welvirix_NotInitializationException exception = new Welvirix_NotInitializationException("Leaderboard view");	
				if (Welvirix_Constants.isDEBUG()) exception.printStackTrace();
				
				localLoad = true;
			}
			
		} 
		catch (Exception e) 
		{
			localLoad = true;
			if (Welvirix_Constants.isDEBUG()) e.printStackTrace();
		}
		
		return htmlDocument;
	}
	
	/**
     * This method loads the HTML text into the webview with the matching base URL.
     * 
     * @param htmlDocument
     * @param webView
     */
	private void loadHTMLInWebView(String htmlDocument, WebView webView)
	{
		if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Enter in loadHTMLInWebView: " + htmlDocument);
		
		String baseURL = "";
		String html = "";
		
		//Open the shared preferences
		final SharedPreferences prefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		
		//Fill the html view.
		if(!localLoad)
		{
			if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Getting leaderboard from server");				
				
			baseURL = Welvirix_Constants.getServerUrl();
			html = htmlDocument;
			
			//Cache the last HTML document
			SharedPreferences.Editor editor = prefs.edit();
			// Only one document is cached, whatever its ID or schema; each server result replaces
			// it.
			editor.putString(gpcCACHEDHTMLTAG, htmlDocument);
			editor.commit();
		}
		else
		{
			html = prefs.getString(gpcCACHEDHTMLTAG, gpcCACHEDHTMLNOTEXIST);
			if(html.compareTo(gpcCACHEDHTMLNOTEXIST) == 0)
			{
				if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Getting local default leaderboard");
					
				// Relative links in the bundled error page resolve against the asset folder.
				// onPageStarted compares against this same URL.
				baseURL = "file:///android_asset/welvirix_www/";
				
				try 
				{
					html = Welvirix_Utils.convertStreamToString(Welvirix_Constants.getServiceContext().getAssets().
							open("welvirix_www/errorpage.html"));
				}
				catch(IOException e)
				{
					// If the asset cannot be read, an empty page is shown.
					html = "";
					if (Welvirix_Constants.isDEBUG()) e.printStackTrace();
				}
			}
			else
			{
				if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LeaderboardViewManager.class.toString(), "Getting cached leaderboard");
					
				// The cached server page keeps the server URL as base so its relative links still
				// resolve.
				baseURL = Welvirix_Constants.getServerUrl();
			}
		}		

		if (Welvirix_Constants.isDEBUG()) Log.d(Welvirix_LeaderboardViewManager.class.toString(), "[AsyncTask_onPostExecute] Html: " + htmlDocument);
				
		webView.loadDataWithBaseURL(baseURL, html, mime, encoding, null);
	}
	
	/**
     * This method is called when the user close the current view or the view is closed programmatically.
     * 
     */
	@Override
	protected void onCloseAction() 
	{
		//If unity runtime, send a broadcast to indicate that the view has been closed or the user pressed the close button
		if(Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY)
			Welvirix_UnityJavaFacade.sendCloseDashboardEvent();
	}
	
	/**
	 * This is the async task to request info from the server.
	 * 
	 *
	 */
	class LBContentUpdateTask extends AsyncTask<Object, Void, ArrayList<Object>> 
	{		
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() 
		{
			// Created on the UI thread in onPreExecute; dismissed in onPostExecute after the page
			// is handed to the web view.
			mProgressDialog = new ProgressDialog(currentWelvirixView);
			mProgressDialog.setMessage("Loading...");
			mProgressDialog.show();
		};
		
		@Override
		protected ArrayList<Object> doInBackground(Object... params) 
		{
			//Contact with Welvirix web services
			int leaderboardId = (Integer)params[0];
			int leaderboardSchema = (Integer)params[1];
			WebView webView = (WebView)params[2];
			
			//Performs the request
			String htmlDocument = getHTMLContentFromServer(leaderboardId, leaderboardSchema);
			
			// Order matters: onPostExecute reads the document at index 0 (possibly null) and the
			// web view at index 1.
			ArrayList<Object> list = new ArrayList<Object>();
			list.add(htmlDocument);
			list.add(webView);
			
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Object> result) 
		{
			String htmlDocument = (String)result.get(0);
			WebView webView = (WebView)result.get(1);
			
			//Fill the html view.			
			//Mark the first 
			firstLoad = true;
			loadHTMLInWebView(htmlDocument, webView);
								
			// Unless the view was closed or recreated meanwhile: its windows are gone then
			if (mProgressDialog.getWindow().getDecorView().getWindowToken() != null)
				mProgressDialog.dismiss();	
		}		
	}
}
