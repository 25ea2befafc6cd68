/*
 * Runs GetInAppFriendsDetails.getMfsInApps on an AsyncTask worker thread, so its network and file
 * work stays off the UI thread. Set the network, activity and user before execute; the String
 * params are ignored, and a null user falls back to the ShivaUser singleton.
 */
package com.tms.shivaproject.sendgiftsfacebook;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalsavia.games.social.SocialNetwork;
import com.tms.shivaproject.ShivaUser;

public class GetInappMfsInBackground extends AsyncTask<String, Void, Void> {
	private SocialNetwork facebookNetwork;
	private Activity activity;
	private ShivaUser user;

	public SocialNetwork getFacebookNetwork() {
		return facebookNetwork;
	}
	public void setFacebookNetwork(SocialNetwork facebookNetwork) {
		this.facebookNetwork = facebookNetwork;
	}
	public void setUser(ShivaUser shiva) {
		user = shiva;
	}
	public Activity getActivity() {
		return activity;
	}
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... params) {
		GetInAppFriendsDetails friendsDetails = new GetInAppFriendsDetails(facebookNetwork, activity,user);
		friendsDetails.getMfsInApps();
		return null;
	}
}
