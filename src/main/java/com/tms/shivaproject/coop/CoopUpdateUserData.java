/*
 * Writes one player's value for a config id to the per-user server store. setUserData reads the
 * saved player key from the "PREFS_REFERENCE" preferences and, only if one exists, stores the data
 * under that key joined with the id. It reports success only when the store answers
 * STORE_WRITE_OK.
 */
package com.tms.shivaproject.coop;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dalsavia.games.client.GameuserApi;
import com.dalsavia.games.client.model.StoreResultModel;
import com.tms.shivaproject.logger.DebugLogger;
import com.wordnik.swagger.ApiException;

public class CoopUpdateUserData {

	private static final String TAG = "CoopUpdateUserData";
	private static final String GAME_ID = "2";
	private static Activity activity = null;

	/**
	 * Also keeps the activity in the static field; returns null when no player key has been saved,
	 * and setUserData then skips the network call.
	 */
	private static String getBsbId(Activity activity) {
		String bsbid = null;
		CoopUpdateUserData.activity = activity;
		SharedPreferences pref = CoopUpdateUserData.activity.getSharedPreferences("PREFS_REFERENCE",
				Activity.MODE_PRIVATE);
		bsbid = pref.getString("bsbkey", null);
		return bsbid;
	}

	/**
	 * Runs the network call on the caller's thread; e.g. player key k and id 7 are stored under
	 * "GU_2_k.7". An ApiException is logged and gives false.
	 */
	public static boolean setUserData(String id, String data, Activity activity) {
		boolean updated = false;
		DebugLogger.LogEvents(TAG, "setUserData");
		GameuserApi gameUserApi = new GameuserApi();
		StoreResultModel storeResultModel = null;
		gameUserApi.setBasePath("http://api.game-server.example/api");
		String key = null;
		String bsbkey = getBsbId(activity);
		if (bsbkey != null) {
			key = "GU_" + GAME_ID + "_" + bsbkey;
			DebugLogger.LogEvents(TAG, "the key is: " + key + "the subkey is: " + id
					+ "the value stored against it: " + data);
			try {
				DebugLogger.LogEvents(TAG, "the key being stored as " + key + "." + id);
				storeResultModel = gameUserApi.set(key + "." + id, data);
				DebugLogger.LogEvents(TAG, storeResultModel.toString());
				if (storeResultModel.getResult().equalsIgnoreCase("STORE_WRITE_OK")) {
					DebugLogger.LogEvents(TAG, "Sucess");
					updated = true;
				} else {
					updated = false;
				}
			} catch (ApiException e) {
				e.printStackTrace();
			}
		}
		return updated;
	}
}
