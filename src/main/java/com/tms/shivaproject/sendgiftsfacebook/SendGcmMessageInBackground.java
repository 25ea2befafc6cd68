/*
 * Sends a gift message through SendGiftsGcm on an AsyncTask worker thread. doInBackground hands
 * SendGiftsGcm the stored Facebook network but takes the activity from shivaproject.getActivity(),
 * not from the shivaActivity field; the String params are ignored.
 */
package com.tms.shivaproject.sendgiftsfacebook;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalsavia.games.social.SocialNetwork;
import com.tms.shivaproject.shivaproject;

public class SendGcmMessageInBackground extends AsyncTask<String, Void, Void> {
	private SocialNetwork facebookNetwork;
	private Activity shivaActivity;

	public SocialNetwork getFacebookNetwork() {
		return facebookNetwork;
	}
	public void setFacebookNetwork(SocialNetwork facebookNetwork) {
		this.facebookNetwork = facebookNetwork;
	}
	public Activity getShivaActivity() {
		return shivaActivity;
	}
	public void setShivaActivity(Activity shivaActivity) {
		this.shivaActivity = shivaActivity;
	}

	@Override
	protected Void doInBackground(String... params) {
		SendGiftsGcm sendGiftsGcm = new SendGiftsGcm();
		sendGiftsGcm.setFaceNetwork(facebookNetwork);
		sendGiftsGcm.setShivaActivity((Activity)shivaproject.getActivity());
		sendGiftsGcm.sendGcmMessage();
		return null;
	}
}
