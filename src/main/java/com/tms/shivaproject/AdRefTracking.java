/*
 * Receives an install referrer and routes it by its content. A referrer containing "FromInMobi"
 * goes to the InMobi tracker and is remembered in shared preferences, and one carrying the TTR tag
 * also goes to the TTR singleton. Any referrer without the InMobi marker starts a
 * PlatformAdTracker task. Every intent is finally handed to Google Analytics'
 * CampaignTrackingReceiver, so analytics sees it whichever branch ran.
 */
package com.tms.shivaproject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalsavia.games.TTRAdReferer.TTRAdRefererSingleton;
import com.dalsavia.games.TTRAdReferer.TTRUtils;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.inmobi.commons.analytics.androidsdk.IMAdTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdRefTracking extends BroadcastReceiver {
	
	public static final String PREFS_REFERENCE = "PREFS_REFERENCE";
	/**
	 * Set only when the referrer has the InMobi marker and never reset in onReceive. It chooses
	 * between storing the marker and starting PlatformAdTracker.
	 */
	public boolean isInmobi=false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    // got referral from intent
		String referrerString = intent.getExtras().getString("referrer");
		String encodedReferrerString ="";
		
		Log.d("SHIVAPROJECT", " got INSTALL_REFERRER: " + referrerString);
		try {
			// Only the InMobi tracker gets the URL-encoded form. The TTR singleton and
			// PlatformAdTracker get the raw referrer, which PlatformAdTracker encodes itself.
			encodedReferrerString = URLEncoder.encode(referrerString, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(encodedReferrerString != null && referrerString.contains("FromInMobi")){
			IMAdTracker.getInstance().setReferrer(context.getApplicationContext(), encodedReferrerString);
			isInmobi=true;
		}
		
		if(referrerString.contains(TTRUtils.TTR_TAG)){
	    	Log.d("ttr", "recived"+referrerString);
	    	TTRAdRefererSingleton.getInstance().setReferrer(context.getApplicationContext(), referrerString);
	    }
		
		if (isInmobi){
			Log.d("REF_TRACKER", " got inmobi track.");
			// The marker is stored under the key PREFS_REFERENCE inside a preference file of the
			// same name.
			SharedPreferences settings = context.getApplicationContext().getSharedPreferences(PREFS_REFERENCE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREFS_REFERENCE, "FromInMobi");
			editor.commit();
		}
		else{
		PlatformAdTracker runner = new PlatformAdTracker(context);
		runner.execute(new String[] {referrerString});
		}
		// google analytics will get its share
		new CampaignTrackingReceiver().onReceive(context, intent);
	}
}
