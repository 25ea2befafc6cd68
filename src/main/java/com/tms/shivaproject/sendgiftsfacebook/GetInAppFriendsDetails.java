/*
 * Gathers Facebook friends who also use the app, fills shivaproject's shared gift lists with up to
 * eight first names and their ids, saves their profile pictures in the app's data directory and
 * notifies the game on the Cocos2d-x GL thread. getMfsInApps drives the work: it checks a stored
 * day, month and year against today, then either sends eight empty names or resolves the friend
 * ids, calls getDetailsForInAppFids, sends the names and calls getImagesInapp. getImagesInapp
 * reads the users field that getDetailsForInAppFids fills, so it must run after it.
 * GetInappMfsInBackground runs this blocking network and file work off the UI thread.
 */
package com.tms.shivaproject.sendgiftsfacebook;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dalsavia.games.social.SocialNetwork;
import com.dalsavia.games.social.SocialUser;
import com.dalsavia.games.social.exceptions.IllegalLoginStateException;
import com.dalsavia.games.social.exceptions.NetworkErrorException;
import com.dalsavia.games.social.impl.facebook.Facebook;
import com.tms.shivaproject.ShivaUser;
import com.tms.shivaproject.logger.DebugLogger;
import com.tms.shivaproject.shivaproject;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GetInAppFriendsDetails {
	private SocialNetwork facebookNetWork;
	private Activity shivaActivity;
	/**
	 * Filled by getDetailsForInAppFids and read by getImagesInapp, which does nothing while this
	 * is null.
	 */
	private List<SocialUser> users;
	private String giftFilename;
	private ShivaUser shivaUser;
	private static final String TAG = "GetInAppFriendsDetails";
	private static final String PREFS_NAME="MyPrefsFile";

	public SocialNetwork getfacebookNetWork() {
		return facebookNetWork;
	}
	public void setfacebookNetWork(SocialNetwork facebookNetWork) {
		this.facebookNetWork = facebookNetWork;
	}

	public Activity getShivaActivity() {
		return shivaActivity;
	}

	public void setShivaActivity(Activity shivaActivity) {
		this.shivaActivity = shivaActivity;
	}
	

	/**
	 * A null user falls back to the ShivaUser singleton.
	 */
	public GetInAppFriendsDetails(SocialNetwork facebookNetWork,
			Activity shivaActivity,ShivaUser user) {
		this.setfacebookNetWork(facebookNetWork);
		this.setShivaActivity(shivaActivity);
		if (user!=null) {
			DebugLogger.LogEvents(TAG, "using shivauser from shiva project");
			shivaUser=user;
		}

		else {
			DebugLogger.LogEvents(TAG, "shiva user was null getting a new one!!");
			shivaUser=ShivaUser.getInstance();
		}
		
	}

	/**
	 * Fetches profiles for the given ids and inserts up to eight first names and ids into
	 * shivaproject's lists; any exception is printed and swallowed, leaving the lists as far as
	 * they got.
	 */
	public void getDetailsForInAppFids(List<String> fids) {
		DebugLogger.LogEvents(TAG, "fids for user names :"+fids.toString());
		try {
			if (facebookNetWork != null) {  
				users = facebookNetWork.getUsers(fids);  
				DebugLogger.LogEvents(TAG, "getDetails"+users.size());
				int i=0;
				if (users.size() >= 0) {
					Iterator<SocialUser> itr = users.iterator();
					while (itr.hasNext() && i<8) {
						SocialUser user = itr.next();
						// add(index, ...) inserts rather than replaces, so entries already in the
						// lists shift right instead of being overwritten.
						shivaproject.giftUsernames.add(i, user.getFirstName());
						shivaproject.giftFids.add(i,user.getNid());
						i++;
					
					}
				}
				//padding usernames
				for (;i<8;i++)
				{
					// Pads names, not ids, up to index 7. Example: three users fill names 0 to 2
					// and ids 0 to 2, then empty names go into 3 to 7.
					shivaproject.giftUsernames.add(i, "");
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * The fids argument is only logged; pictures come from the users field.
	 */
	public void getImagesInapp(List<String> fids) {
		DebugLogger.LogEvents(TAG, "the images for fids :"+fids.toString());

		if (users != null && users.size() >= 0) {
			Iterator<SocialUser> itr = users.iterator();
			// Files are numbered from 7 up to 12, so at most six pictures are saved, named 7.jpeg
			// to 12.jpeg.
			int i = 7;
			while (itr.hasNext() && i<=12) { 	
				SocialUser user = itr.next();    
				DebugLogger.LogEvents(TAG, user.getImageUrl());	
				HttpURLConnection con = null;
				OutputStream output = null;
				try {
					con = (HttpURLConnection) new URL(user.getImageUrl())
					.openConnection();
					con.setInstanceFollowRedirects(true);
					// This static call also changes the process-wide redirect default for later
					// connections.
					HttpURLConnection.setFollowRedirects(true);
					con.connect();
					byte[] buffer = new byte[8192];
					InputStream input = con.getInputStream();
					giftFilename = i+ ".jpeg";
					output = new FileOutputStream("/data/data/" + Cocos2dxHelper.getCocos2dxPackageName() + "/" + giftFilename);
					int bytesRead = 0;
					// read returns -1 at end of stream; each chunk of up to 8192 bytes is written
					// as it arrives.
					while ((bytesRead = input.read(buffer, 0, buffer.length)) >= 0) {
						output.write(buffer, 0, bytesRead);
					}
					output.close();
					// the GL thread runs later, so keep the name of this image
					final String savedFilename = giftFilename;
					((Cocos2dxActivity) shivaActivity)
					.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							shivaproject.sendNotificationForImageGifts(savedFilename);
						}
					});
				}  catch (Exception e) {
					// A failed download skips only this user; i still advances, so the next
					// picture keeps its own number.
					e.printStackTrace();
				} finally {
					// Runs whether or not the download failed, so each stream and connection
					// opened in this pass is released before the next user.
					try {
						if (output != null)
							output.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (con != null)
						con.disconnect();
				}
				i++;  
			}    
		}	

	}

	/**
	 * Loads the current Facebook user and that user's in-app friend ids, then stores the ids both
	 * on the ShivaUser singleton and in shivaproject.InAppfids. A login or network error leaves
	 * user null, and then nothing is stored.
	 */
	public void getInappFriends() {
		
		DebugLogger.LogEvents(TAG, "in Inapp get friends");
		SocialUser user=null;
		try {
			if (facebookNetWork != null)
				user = facebookNetWork.getCurrentUser();
		} catch (IllegalLoginStateException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			e.printStackTrace();
		}

		if (facebookNetWork != null && user!=null) {  
			DebugLogger.LogEvents(TAG, "in invite friends"+user);

			List<String> allFriends = user.getFriendIds();
			List<String> inAppFriends = ((Facebook)facebookNetWork).getAppFriends();
			allFriends.removeAll(inAppFriends);
			shivaUser=ShivaUser.getInstance();
			shivaUser.setInAppFriends(inAppFriends);
			shivaproject.InAppfids = inAppFriends;				
		}
	}

	public void getMfsInApps() {
		DebugLogger.LogEvents(TAG, "getInAppFriendsForMFS");

		// Reads the saved day, month and year from MyPrefsFile; -1 marks a missing key.
		SharedPreferences settings=((Activity)shivaproject.getActivity()).getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		shivaproject.lastDate=settings.getInt("day",-1);
		shivaproject.lastMonth=settings.getInt("month",-1);
		shivaproject.lastYear=settings.getInt("year",-1);
		DebugLogger.LogEvents(TAG, ""+shivaproject.lastDate);
		if (shivaproject.InAppfids==null)
			shivaproject.InAppfids=new ArrayList<String>();
		// If any of the three is missing, fixed defaults are used; their year of 1 is below the
		// current Date.getYear value, which counts years since 1900, so the fetch branch runs.
		if (shivaproject.lastDate==-1 || shivaproject.lastMonth==-1 || shivaproject.lastYear==-1)
		{
			DebugLogger.LogEvents(TAG, "setting prehistoric date");
			shivaproject.lastDate=16;
			shivaproject.lastMonth=6;
			shivaproject.lastYear=1;
		}
		shivaproject.todaysDate=new Date();
		DebugLogger.LogEvents(TAG, "the new date is"+ shivaproject.todaysDate.getDate()+" "+shivaproject.todaysDate.getMonth()+" "+shivaproject.todaysDate.getYear());
		DebugLogger.LogEvents(TAG, "last date is"+shivaproject.lastDate+" "+shivaproject.lastMonth+" "+shivaproject.lastYear);
		// The test is field by field, not a true date ordering, and Date.getMonth is 0-based.
		// Example: stored day 20 and month 5 against today's day 10 and month 6 gives 20>=10 but
		// 5>=6 false, so friends are fetched; only when all three stored fields are at least
		// today's does the padding branch run.
		if (shivaproject.lastDate>=shivaproject.todaysDate.getDate() && shivaproject.lastMonth>= shivaproject.todaysDate.getMonth() && shivaproject.lastYear >=shivaproject.todaysDate.getYear())
		{
			//padding
			((Cocos2dxActivity) shivaActivity)
			.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					//padding usernames
					for (int i=0;i<8;i++)
					{
						// Inserts eight empty names at the front on the GL thread and sends the
						// whole list, so the game still receives eight name slots.
						shivaproject.giftUsernames.add(i, "");
					}
					shivaproject.sendGiftUsernames(shivaproject.giftUsernames.toArray(new String[shivaproject.giftUsernames.size()]));
				}

			});

		}
		else
		{
			DebugLogger.LogEvents(TAG, "inside the date logic");
			// Friend ids come from three sources in turn: the shared list, the ids stored on
			// shivaUser, then Facebook.
			if(shivaproject.InAppfids.size()<1) { //inapp friends is empty
				DebugLogger.LogEvents(TAG, "shivaproject.inappfids.size<=0");
				shivaproject.InAppfids.clear();
				if (shivaUser.getInAppFriends()!=null) {
					DebugLogger.LogEvents(TAG, "stored value");
					shivaproject.InAppfids = shivaUser.getInAppFriends();
				}
				if (shivaproject.InAppfids.size() < 1) {
					DebugLogger.LogEvents(TAG, "getting new value");
					getInappFriends();
				}
			}
			// Checked again after the block above, so an empty result there leads to a second
			// Facebook request.
			if (shivaproject.InAppfids.size()<1)
			{	DebugLogger.LogEvents(TAG, "getting new value");
			getInappFriends();
			}

			DebugLogger.LogEvents(TAG, "The fids is"+shivaproject.InAppfids.toString());
			getDetailsForInAppFids(shivaproject.InAppfids);

			((Cocos2dxActivity) shivaActivity)
			.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// Names are sent before any picture downloads; getImagesInapp then announces
					// each picture with its own GL-thread call.
					shivaproject.sendGiftUsernames(shivaproject.giftUsernames.toArray(new String[shivaproject.giftUsernames.size()]));
				}

			});

			//get image urls
			getImagesInapp(shivaproject.InAppfids);
			DebugLogger.LogEvents(TAG, "--getInAppFriendsForMFS");

		}
		
	}
	
	
}
