/*
 * Sends gift notifications over GCM to the friends marked in a shared selection array, then
 * refreshes the in-app friend list on the game's GL thread. sendGcmMessage walks
 * shivaproject.giftsFriends by index alongside giftFids and giftUsernames. For each marked friend
 * it collects the Facebook id, blanks the username and removes the id from InAppfids. It then
 * looks up device ids for each Facebook id and sends one message, naming the current Facebook
 * user's first name as sender. Set the activity and network through the setters before calling,
 * since both are read at send time.
 */
package com.tms.shivaproject.sendgiftsfacebook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.userstorage.UserStorageClient;
import com.tms.shivaproject.GcmHandler;
import com.tms.shivaproject.ShivaUser;
import com.tms.shivaproject.logger.DebugLogger;
import com.tms.shivaproject.shivaproject;
import com.wordnik.swagger.ApiException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SendGiftsGcm  {
	
	private static final String PREFS_NAME = "MyPrefsFile";
	private static final String TAG="SendGiftsGcm";
	private List<String> mFriendsFbid = new ArrayList<String>();
	private UserStorageClient mUserStorageClient;
	private ShivaUser shivaUser;

	public SendGiftsGcm()
	{
		try {
			// The client is built from shivaproject's activity; if the config is incomplete the
			// exception is only printed and mUserStorageClient stays null.
			mUserStorageClient = new UserStorageClient((Activity) shivaproject.getActivity());
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
		}
	}
	
	private Activity shivaActivity;



	public Activity getShivaActivity() {
		return shivaActivity;
	}



	public void setShivaActivity(Activity shivaActivity) {
		this.shivaActivity = shivaActivity;
	}
	 

	private SocialNetwork mFacebookNetwork;

	public SocialNetwork getFaceNetwork() {
		return mFacebookNetwork;
	}


	public void setFaceNetwork(SocialNetwork faceNetwork) {
		this.mFacebookNetwork = faceNetwork;
	}

	public void sendGcmMessage()
	{   
		
		DebugLogger.LogEvents("SendGiftsGcm","Send msg AsyncTask!!");
	    mFriendsFbid.clear();
	    
		// j starts at -1 and is incremented before use, so it equals the index of val; for
		// example, the third entry gives j=2. giftFids and giftUsernames are read at that same
		// index, so they must be at least as long as giftsFriends.
		int j=-1;
		DebugLogger.LogEvents("SendGiftsGcm","the giftFriends");
		for (int val:shivaproject.giftsFriends)
		{ 
        DebugLogger.LogEvents("SendGiftsGcm","value::"+val);
        j++;
		if (val==1)
			{
			DebugLogger.LogEvents("SendGiftsGcm","the value of j"+j);
			shivaUser=ShivaUser.getInstance();
			DebugLogger.LogEvents("SendGiftsGcm","the gift fid is "+shivaproject.giftFids.get(j));
			DebugLogger.LogEvents("SendGiftsGcm","the username is "+shivaproject.giftUsernames.get(j));
			mFriendsFbid.add(shivaproject.giftFids.get(j));
			// The username is blanked rather than removed so the indices of later entries stay
			// aligned across the three lists.
			shivaproject.giftUsernames.set(j,"");
			DebugLogger.LogEvents("SendGiftsGcm","removing "+shivaproject.giftFids.get(j));
			shivaproject.InAppfids.remove(shivaproject.giftFids.get(j));
			}
		}
		
		String senderName;
		
	
		Log.i(TAG, "Strated gcm sender");
		GcmHandler gcmHandler =new GcmHandler();
		
		Map<String, List<String>> friendsFbCanonicalIds;
		try {
			// On ApiException the method returns before sending anything and skips the GL-thread
			// refresh at the end.
			friendsFbCanonicalIds = mUserStorageClient.getCanonicalIds(mFriendsFbid);
		} catch (ApiException e) {
			e.printStackTrace();
			return;
		}

		List<String> friendsBsbIds = new ArrayList<String>();
		List<String> friendsFbIds = new ArrayList<String>();
		
		
		// Create arrays with players who have devices
		for (String fbId : friendsFbCanonicalIds.keySet()) {
			List<String> listBsbIds = friendsFbCanonicalIds.get(fbId);
			// Facebook ids with no registered devices are dropped, and each remaining id may add
			// several device ids to the send list.
			if (listBsbIds != null && listBsbIds.size() > 0) {
				friendsBsbIds.addAll(listBsbIds);
				friendsFbIds.add(fbId);
			}
		}
		
		// With no network set, nothing is sent, but the refresh below still runs.
		if(mFacebookNetwork!=null)
		{
			
		 try {
			senderName=mFacebookNetwork.getCurrentUser().getFirstName();
		} catch (IllegalLoginStateException e) {
			e.printStackTrace();
			return;
		} catch (NetworkErrorException e) {
			e.printStackTrace();
			return;
		}
		

		 if (friendsBsbIds != null && senderName != null) {
		    	DebugLogger.LogEvents("SendGiftsGcm","friends,name are not null");
		    	gcmHandler.sendGcmMsg(friendsBsbIds, senderName);
		    	friendsBsbIds.clear();
		    	DebugLogger.LogEvents("SendGiftsGcm","the size of inAppFriends"+shivaproject.InAppfids.size());
		    	DebugLogger.LogEvents("SendGiftsGcm","the size of inAppFriends"+shivaproject.InAppfids.size());
		    	// The date is stored only once InAppfids is empty, that is, after every in-app
		    	// friend has been removed by this or earlier calls.
		    	if(shivaproject.InAppfids.size()==0)
		    	{ 
		    		DebugLogger.LogEvents("SendGiftsGcm","setting date");
		    		SharedPreferences settings = ((Activity) shivaproject.getActivity()).getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		            shivaproject.todaysDate=new Date();
		    		SharedPreferences.Editor editor = settings.edit();
		    		// Date.getDate, getMonth (0-based) and getYear (years since 1900) are stored
		    		// unchanged, so whatever reads these keys must use the same convention.
		    		editor.putInt("day", shivaproject.todaysDate.getDate());
		    		editor.putInt("month", shivaproject.todaysDate.getMonth());
		    		editor.putInt("year", shivaproject.todaysDate.getYear());
		    		editor.commit();
		    	}
		    }
		}
		 DebugLogger.LogEvents("SendGiftsGcm","message has been sent!!");
		
		 ((Cocos2dxActivity)shivaActivity).runOnGLThread(new Runnable() 
		   	{ 		
		   		// getInAppFriendsForMFS is queued on the Cocos2d-x GL thread instead of running on
		   		// the calling thread.
		   		public void run() 
		   		{ 
		   			((shivaproject)shivaproject.getActivity()).getInAppFriendsForMFS();
		   		} 	 
		   	}); 		 
	}
	
}
