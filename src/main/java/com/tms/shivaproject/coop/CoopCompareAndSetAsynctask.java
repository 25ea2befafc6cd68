package com.tms.shivaproject.coop;

import android.os.AsyncTask;

/**
 * Adds the player's unsent progress to the tournament's total on the server, off the UI thread.
 */
public class CoopCompareAndSetAsynctask extends AsyncTask<Integer, Void, Void> {

	@Override
	protected Void doInBackground(Integer... score) {
		CoopBridge.compareNSetCount(score[0]);
		return null;
	}
}
