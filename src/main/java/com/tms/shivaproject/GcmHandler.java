/*
 * Turns incoming push messages into status-bar notifications and sends gift messages to other
 * players. onReceive records the context and the user's notification switch in fields, and then
 * sendNotification reads the extras. "gifts" messages update a gift count and up to three sender
 * names in shared preferences, while "broadcast" messages carrying a uri open either the app or
 * that link. sendGcmMsg builds a message with the keys the gifts branch reads and posts it through
 * MessagingApi.
 */
package com.tms.shivaproject;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dalsavia.games.client.MessagingApi;
import com.dalsavia.games.client.model.MessagingKey;
import com.dalsavia.games.client.model.MessagingOperationResultSummary;
import com.dalsavia.games.shiva.R;
import com.tms.shivaproject.logger.DebugLogger;
import com.wordnik.swagger.ApiException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GcmHandler extends BroadcastReceiver{

	static final String TAG = "GCMHandler";
	/**
	 * Set in onReceive and read by sendNotification, so sendNotification may only run after
	 * onReceive has set it.
	 */
	Context ctx;
	public static final String PREFS_NAME = "MyGiftsFile";

    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Both branches post with this id, so each new notification replaces the previous one instead
     * of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    private boolean notificationsOn;
	/**
	 * Notifications default to on when "isNotificationOn" has never been saved. The switch only
	 * suppresses posting, not the gift bookkeeping.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLogger.LogEvents(TAG, "OnRecieve");
		ctx = context;
		DebugLogger.LogEvents(TAG, "handling the gifts ");
		 SharedPreferences settings_n = ctx.getSharedPreferences("Notification_Settings", Context.MODE_PRIVATE);
		 notificationsOn = settings_n.getBoolean("isNotificationOn", true);

		sendNotification(intent.getExtras());
	}
	
	/**
	 * Updating the notification builder.
	 * @param bundle
	 */
	private void sendNotification(Bundle bundle) {
		Log.i(TAG, "Send Notifications");
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An absent "count" counts as one gift. A non-numeric value throws NumberFormatException
        // out of onReceive.
        String Count = bundle.getString("count");
        int multipleCount = 1;
        if(Count!=null)
           multipleCount = Integer.parseInt(Count); 
		if(bundle.getString("type")!=null && bundle.getString("type").equalsIgnoreCase("gifts")){
	           
	            // Get the current gift count from the preferences. 
		         int giftcount= settings.getInt("giftcount", 0);
		        
		        // copy down all the pressent values and add the new values to the medley. 
		        
		        String user1= settings.getString("user1", "");
		        String user2= settings.getString("user2", "");
		        String user3= settings.getString("user3", "");
		        
		        SharedPreferences.Editor editor = settings.edit();
		        
		        // The new total decides which name slot is written. A stored 0 plus 1 gives 1, so
		        // user1 is set and the others are cleared; a stored 1 plus 1 gives 2 and fills
		        // user2; any other total overwrites user3. A count of 3 on an empty store goes
		        // straight to user3 and leaves user1 and user2 as they were.
		        giftcount = giftcount + multipleCount;
		        
		        if (giftcount == 1){
			        user1 = bundle.getString("username");
			        user2 = "";
			        user3 = "";
			        
			        editor.putString("user1",user1 );
			        editor.putString("user2",user2);
			        editor.putString("user3",user3);
		        }else if (giftcount == 2){
			        user2 = bundle.getString("username");
			        user3 = "";
			        
			        editor.putString("user2", user2);
			        editor.putString("user3", user3);
		        }else{
			        user3 = bundle.getString("username");
			        
			        editor.putString("user3",user3);
		        }
		        
		        
		        // complete the processing of the medley. 
		        editor.putInt("giftcount", giftcount);
		        
		        // Committed before the notification check, so gifts are recorded even when
		        // notifications are off.
		        editor.commit();  
		        
		        // setup the notification builder. 
		       
		       if(notificationsOn){
		          mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		    
                  // Tapping opens the shivaproject activity, and setAutoCancel removes the
                  // notification after the tap.
                  PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, 
		                                         new Intent(ctx, shivaproject.class), 0);

		          String msg = bundle.getString("username") + " " + bundle.getString("message");
		          NotificationCompat.Builder mBuilder =	new NotificationCompat.Builder(ctx)
		    	             .setSmallIcon(R.drawable.icon)
		    	             .setContentTitle(bundle.getString("tittle"))
		    	             .setStyle(new NotificationCompat.BigTextStyle()
		    			     .bigText(msg))
		    	             .setContentText(msg);       
		           mBuilder.setOnlyAlertOnce(true);
		           mBuilder.setAutoCancel(true);

		           mBuilder.setContentIntent(contentIntent);
		           mNotificationManager.notify(NOTIFICATION_ID , mBuilder.build());  
	      }


		}else if((bundle.getString("type")!=null && bundle.getString("uri")!= null) && (bundle.getString("type").equalsIgnoreCase("broadcast") && notificationsOn) ){
			 

	          // This branch needs both "type" and "uri" plus notifications on. Otherwise nothing
	          // is posted and nothing is stored.
	          mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	          PendingIntent contentIntent;
		      String url = bundle.getString("uri");
		      // A uri of "shiva", in any case, opens the app. Anything else is parsed as a URI and
		      // opened with ACTION_VIEW.
		      if(url.equalsIgnoreCase("shiva")){
		    	  
		    	  contentIntent = PendingIntent.getActivity(ctx, 0, 
		                                         new Intent(ctx, shivaproject.class), 0);
		      }else{
		    	  Intent viewIntent = new Intent();
		    	  viewIntent.setAction(Intent.ACTION_VIEW);
		    	  viewIntent.setData(Uri.parse(url));
		          contentIntent = PendingIntent.getActivity(ctx, 0,viewIntent, 0);
	
		      }	          

	          // Broadcast notifications show only the "username" extra as their text, with
	          // "tittle" as the title.
	          String msg= bundle.getString("username");
	          NotificationCompat.Builder mBuilder =	new NotificationCompat.Builder(ctx)
	    	             .setSmallIcon(R.drawable.icon)
	    	             .setContentTitle(bundle.getString("tittle"))
	    	             .setStyle(new NotificationCompat.BigTextStyle()
	    			     .bigText(msg))
	    	             .setContentText(msg);       
	           mBuilder.setOnlyAlertOnce(true);
	           mBuilder.setAutoCancel(true);
	  
	           mBuilder.setContentIntent(contentIntent);
	           mNotificationManager.notify(NOTIFICATION_ID , mBuilder.build()); 
		      
			 
		}
		
	    
	}

	

	/**
	 * Sends a gift notification message through the messaging API.
	 * @param bsbIds
	 * @param username
	 */
public void sendGcmMsg (List<String> bsbIds, String username){
        
        // Failures are only logged, so callers get no result or error back.
        Log.i(TAG, "Send");
        
        // The keys and the "gifts" type match what sendNotification reads for its gifts branch.
        Map<String, String> message = new HashMap<String, String>();
        message.put("username", username);
        message.put("message", "has sent you a gift in Shiva!");
        message.put("tittle", "Shiva: The Time Bender");
        message.put("type", "gifts");

        
        
        String projectId = "YOUR_GCM_PROJECT_ID";
        MessagingKey messagingKey = new MessagingKey();
        
        
        // Sets the messaging key parameters, 
        messagingKey.setBsbKey(bsbIds);
        messagingKey.setMessage(message);
        messagingKey.setProjectId(projectId);
        
        MessagingApi msgApi = new MessagingApi();
        shivaproject.logEventWithSingleParameter("gcm", 1.0);
        shivaproject.LogStates();
        try {
        	MessagingOperationResultSummary msgResult =  msgApi.sendVerboseNotificationMessage_json(messagingKey);
            Log.i(TAG, "Sent the notification: " + msgResult );
        } catch (ApiException e) {
            Log.i(TAG, "Exception while sending the notification: " + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        } 
        
    }

}
