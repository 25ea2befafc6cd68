/*
 * Background service that refreshes a device token and then posts a periodic gift or news
 * notification. onHandleIntent loads the storage base path from config, creates a BSB client with
 * this service as its listener and asks it to refresh the token; onUpdateUser then stores fresh
 * tokens per device network. Next, NotificationBuilder uses counters in the "GCM_SERVICE"
 * preferences to decide whether a day interval and an hour window have passed. If so, it fetches
 * the message JSON through getJson and buildMessage and broadcasts the result with the
 * "com.tms.shivaproject.GCMHandler" action.
 */
package com.tms.shivaproject;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalsavia.games.social.DeviceNetworks;
import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialNetworkID;
import com.dalsavia.games.social.SocialNetworkListener;
import com.dalsavia.games.social.exceptions.IncompleteConfigException;
import com.dalsavia.games.social.impl.bsbprofile.BSB;
import com.dalsavia.games.social.userstorage.UserStorageToken;
import com.dalsavia.games.social.util.ConfigManager;
import com.dalsavia.games.social.util.Logger;
import com.dalsavia.games.social.util.UserKey;
import com.wordnik.swagger.ApiException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenService extends IntentService implements SocialNetworkListener {

	public static final String PATH              = "GCM_SERVICE";
	
	public static final String REFRESH_TOKEN      = "REFRESH_TOKEN";

	
	NotificationCompat.Builder builder;
	public static final int NOTIFICATION_ID = 1;
	/**
	 * Created fresh for each intent before NotificationBuilder runs. buildMessage fills it, or
	 * clears it again when the JSON is incomplete, which NotificationBuilder treats as "use the
	 * saved message".
	 */
	private Bundle message;
	private BSB mBSB;
	private UserStorageToken mUserStorageToken;
	String bsbID =null;
	
	public RefreshTokenService() {
		super("RefreshTokenService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("RefreshTokenService", "intent recieved");
		bsbID = intent.getStringExtra(REFRESH_TOKEN);
		
		String basePath ="";
		
		try {
			// A missing config entry or a blank path stops the intent before any token refresh or
			// notification work.
			basePath = ConfigManager.getString(getApplicationContext(), "BGS_storage_base_path");
		} catch (IncompleteConfigException e1) {
			e1.printStackTrace();
			return;
		}
		if(StringUtils.isBlank(basePath)){
			Logger.logi("Refresh Token","basepath can not be found in xml");
			return;
		}
		try {
			// This service is passed in as the SocialNetworkListener, so onUpdateUser uses the
			// mBSB and mUserStorageToken set here.
			mBSB  = new BSB(getApplicationContext(), this);
			mUserStorageToken = new UserStorageToken(basePath);
		} catch (IncompleteConfigException e) {
			e.printStackTrace();
			return;
		  
		}
		  
		
        // The refresh outcome is only logged. The notification step runs whether or not the
        // refresh succeeded.
        Boolean refresh = mBSB.refreshToken();
        if(refresh){
        	Log.d("GCM token updated", "updated token true");
        }else{
        	Log.d("GCM token update failed","need to retry?");
        }
         
	 
		message = new Bundle();
		
		NotificationBuilder();
		
		
	}

	
	/**
	 * The Main logic for the Notification builder. 
	 */
	private void NotificationBuilder() {
		
		// first get the preferences that have been set. 
		SharedPreferences settings = getApplicationContext().getSharedPreferences(PATH, MODE_PRIVATE);
		// Defaults apply before the first save: an interval of 1 day and an hour window from 15 to
		// 16. A day and year of -1 mean no notification day has been recorded yet.
		int factor = settings.getInt("factor", 1);
		int day = settings.getInt("day", -1);
		int year = settings.getInt("year", -1); 
		
		int start_time = settings.getInt("start_time", 15);
		int end_time = settings.getInt("end_time", 16);
		
		// get the current time and the current day. 
		
		Calendar localCalendar = Calendar.getInstance(TimeZone.getDefault());
		int CurrentDayOfYear = localCalendar.get(Calendar.DAY_OF_YEAR);
		int CurrentYear = localCalendar.get(Calendar.YEAR);
		int hour = localCalendar.get(Calendar.HOUR_OF_DAY);

		Log.v("the current day of year", ""+CurrentDayOfYear );
		Log.v("current year", ""+CurrentYear );
		Log.v("year", ""+year );
		Log.v("day", ""+day );
		Log.v("factor", ""+factor );
		
		// if the value that the preference is default, then set the day value and return. 
		
		if (day == -1){
			// The first run only records today, so the earliest notification comes factor days
			// later.
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("day", CurrentDayOfYear);
			editor.putInt("year", CurrentYear);
			editor.commit();
		}
		// else , check if the current day falls between the new allowed range and proceed. Else do nothing. 
		else if(CurrentYear != year){
			// In a new year the reference day becomes day 1 of that year, so with factor 3 the
			// next notification is allowed from day 4. No notification fires on this run.
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("day", 1);
			editor.putInt("year", CurrentYear);
			editor.commit();
		}
		else if(CurrentDayOfYear >= (day + factor) || (CurrentYear != year)){
			
		    // Due check example: a saved day 100 with factor 3 is due from day 103. The hour must
		    // then lie from start_time to end_time inclusive, so the defaults allow 15:00 to
		    // 16:59. Outside the window nothing is saved, and the check repeats on the next
		    // intent.
		    if ((hour < start_time) || (hour > end_time)){
			    return;
		    }
				
			Intent msgBroadcast = new Intent();
			// The extras use the keys that GcmHandler.sendNotification reads: "tittle", "type",
			// "username" and "message".
			msgBroadcast.setAction("com.tms.shivaproject.GCMHandler");
			
			// build the message
			
			buildMessage(); 	
			
			if(message==null || message.size()==0)
			{
				// fall back to the last saved (or default) message
				message.putString("tittle", settings.getString("tittle", "Free Gift:Shiva:The Time Bender"));
				message.putString("type", settings.getString("type", "gifts"));
				message.putString("username", settings.getString("username", "Shiva"));
				message.putString("message", settings.getString("message", "You Have A New Gift!!"));
				msgBroadcast.putExtras(message);
				
				// fire an intent to the broadcast receiver. 
				sendBroadcast(msgBroadcast);
				
				// Only day and year move forward here, so the saved interval and hour window stay
				// as last received.
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("day", CurrentDayOfYear);
				editor.putInt("year", CurrentYear);
				editor.commit();
			}
			else
			{
			msgBroadcast.putExtras(message);
		    
			// fire an intent to the broadcast receiver. 
			sendBroadcast(msgBroadcast);
			
			// update the notification request. 
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putInt("day", CurrentDayOfYear);
		    editor.putInt("year", CurrentYear);
		    // Bundle.getInt returns 0 for a missing key. buildMessage only leaves values in
		    // message when all seven fields parsed, so these are the server's values.
		    editor.putInt("factor", message.getInt("factor"));
		    editor.putInt("start_time", message.getInt("start_time"));
		    editor.putInt("end_time", message.getInt("end_time"));
		    editor.commit();    
			}
		    
		}
		
	}
	
	/**
	 * Helper method to save the current message in Shared Preferences. 
	 */
	
	private void saveMessage() {
		// Saves only the four strings used by the fallback. The interval and hour window are saved
		// by NotificationBuilder after the broadcast.
		Log.v("saving msg", " msg");
		SharedPreferences settings = getApplicationContext().getSharedPreferences(PATH, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("tittle", message.getString("tittle"));
		editor.putString("message", message.getString("message"));
		editor.putString("type", message.getString("type"));
		editor.putString("username", message.getString("username"));
		editor.commit();
		
		
	}

	/**
	 * logic to fetch the json file from the server.
	 * @return
	 */
	
	private String getJson(){
		// Returns the response body with its lines joined and no line breaks when the status is
		// 200. On any other status or an I/O error it returns the empty string, which buildMessage
		// then fails to parse, so message is cleared. The connection manager is shut down in every
		// case.
		Log.v("getting","json");
		StringBuilder builder = new StringBuilder();
	    HttpClient client = new DefaultHttpClient();
	    // The system property shiva.notifications.url, when set, is fetched instead.
	    HttpGet httpGet = new HttpGet(System.getProperty("shiva.notifications.url", "https://assets.example/shiva/app-notifications/gmc.json"));
	    try {
	      HttpResponse response = client.execute(httpGet);
	      StatusLine statusLine = response.getStatusLine();
	      int statusCode = statusLine.getStatusCode();
	      if (statusCode == 200) {
	        HttpEntity entity = response.getEntity();
	        InputStream content = entity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	        String line;
	        while ((line = reader.readLine()) != null) {
	          builder.append(line);
	        }
	      } else {
	        Log.e("", "Failed to download file");
	      }
	    } catch (ClientProtocolException e) {
	      e.printStackTrace();
	    } catch (IOException e) {
	      e.printStackTrace();
	    } finally {
	      client.getConnectionManager().shutdown();
	    }
	    return builder.toString();
		
	}
	/**
	 * This method is used to parse the message. 
	 */
	
	private void buildMessage(){
		// All seven fields are required. The strings are saved as the next fallback only after
		// every field has parsed, and before the broadcast.
		String json = getJson();
		Log.v("Service",json);
		
		      try {
		    	  
		    	  JSONObject msg = new JSONObject(json);
		    	  message.putString("tittle", msg.getString("tittle"));
		    	  message.putString("message", msg.getString("message"));
		    	  message.putString("type", msg.getString("type"));
		    	  message.putString("username", msg.getString("username"));
		    	  message.putInt("factor", msg.getInt("factor"));
		    	  message.putInt("start_time", msg.getInt("start_time"));
		    	  message.putInt("end_time", msg.getInt("end_time"));
		    	  
		    	  saveMessage();
		    	  
			} catch (JSONException e) {
				e.printStackTrace();
				// a message missing any field is not used: the saved one is sent instead
				message.clear();
			}
		
	}
	
	/**
	 * The login and logout callbacks only log, and this service does not act on them.
	 */
	@Override
	public void onLogin(SocialNetwork network) {
		Log.v(" onLogin:","dont know why i am here"); 
	}
	
	/**
	 * Callback Listener.
	 * 
	 */
	@Override
	public void onLogout(SocialNetwork network) {
		Log.v(" onLogout:","dont know why i am here");
	}

	
	@Override
	public void onNewPermission(SocialNetwork network) {
		
	}

	/**
	 * Callback Listener
	 */
	@Override
	public void onUpdateUser(SocialNetwork network) {
		 // The network is cast to BSB, so this callback expects the BSB client. ANDROID, IMEI and
		 // MAC each get one token from mBSB under their SNID name, put in a single-item list and
		 // keyed by the user nid derived from that device id; other networks are skipped. The
		 // whole map is stored in one call, and a storage failure is only logged.
		 Map<DeviceNetworks, String> availableDeviceIds = ((BSB) network).getAvilableDeviceIds();
	        Map<String, List<String>> mapNidTokens = new HashMap<String, List<String>>();
	        for (DeviceNetworks devNetwork : availableDeviceIds.keySet()) {
	            if (devNetwork.equals(DeviceNetworks.ANDROID)) {
	                String token = mBSB.generateToken(SocialNetworkID.SNID_ANDROID.getName());
	                List<String> listToken = new ArrayList<String>();
	                listToken.add(token);
	                mapNidTokens.put(UserKey.getUserNidFromUserId(availableDeviceIds.get(devNetwork),
	                        SocialNetworkID.SNID_ANDROID.getName()), listToken);
	            } else if (devNetwork.equals(DeviceNetworks.IMEI)) {
	                String token = mBSB.generateToken(SocialNetworkID.SNID_IMEI.getName());
	                List<String> listToken = new ArrayList<String>();
	                listToken.add(token);
	                mapNidTokens.put(UserKey.getUserNidFromUserId(availableDeviceIds.get(devNetwork),
	                        SocialNetworkID.SNID_IMEI.getName()), listToken);
	            } else if (devNetwork.equals(DeviceNetworks.MAC)) {
	                String token = mBSB.generateToken(SocialNetworkID.SNID_MAC.getName());
	                List<String> listToken = new ArrayList<String>();
	                listToken.add(token);
	                mapNidTokens.put(UserKey.getUserNidFromUserId(availableDeviceIds.get(devNetwork),
	                        SocialNetworkID.SNID_MAC.getName()), listToken);
	            }
	        }
			try {
				mUserStorageToken.storeTokens(mapNidTokens);
			} catch (ApiException e) {
				e.printStackTrace();
				Logger.logd("onUpdateUser: Token Updated","Exception token has not been updated");
				return;
			}
	        Logger.logd("onUpdateUser: Token Updated","Reaching here means token has been updated");
		
	}
	
	

	@Override
	public void onError(SocialNetwork network, Exception e) {
		
	}

	

}
