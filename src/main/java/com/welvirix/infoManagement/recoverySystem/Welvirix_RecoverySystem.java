package com.welvirix.infoManagement.recoverySystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.post.Welvirix_PostCall;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the posts that could not reach the server, in the shared preferences, and sends them
 * again, with the body they had, when the service starts.
 */
public final class Welvirix_RecoverySystem {

	private static final String gpcRECOVERYTAG = "RECOVERYCALLSKEY";

	public static synchronized void addFailedCall(Welvirix_APICallsIdentifier.APICalls call, String url,
			HashMap<String, String> parameters, String trackedInfo) {
		SharedPreferences prefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		try {
			JSONArray calls = new JSONArray(prefs.getString(gpcRECOVERYTAG, "[]"));
			calls.put(new JSONObject().put("call", call.getIdDescription()).put("url", url)
					.put("params", new JSONObject(parameters)).put("body", trackedInfo));
			prefs.edit().putString(gpcRECOVERYTAG, calls.toString()).commit();
		} catch (JSONException e) {
			if (Welvirix_Constants.isDEBUG()) e.printStackTrace();
		}
	}

	/**
	 * Sends every kept post again. A post that fails again is kept for the next init.
	 */
	public static void init() {
		JSONArray calls;
		synchronized (Welvirix_RecoverySystem.class) {
			SharedPreferences prefs = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
			try {
				calls = new JSONArray(prefs.getString(gpcRECOVERYTAG, "[]"));
			} catch (JSONException e) {
				calls = new JSONArray();
			}
			prefs.edit().remove(gpcRECOVERYTAG).commit();
		}
		for (int i = 0; i < calls.length(); i++) {
			try {
				JSONObject saved = calls.getJSONObject(i);
				HashMap<String, String> params = new HashMap<String, String>();
				JSONObject savedParams = saved.getJSONObject("params");
				for (Iterator<String> keys = savedParams.keys(); keys.hasNext();) {
					String key = keys.next();
					params.put(key, savedParams.getString(key));
				}
				Welvirix_APICallsIdentifier.APICalls call = Welvirix_Constants.getAPICallFromString(saved.getString("call"));
				String response = new Welvirix_PostCall(new Welvirix_APICallsIdentifier(call), null).runPostCall(saved.getString("url"),
						params, call.getIdDescription(), "null", saved.getString("body"), Welvirix_GetCall.Format.JSON);
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_RecoverySystem.class.toString(), "Recovered " + call + ": " + response);
			} catch (Exception e) {
				if (Welvirix_Constants.isDEBUG()) e.printStackTrace();
			}
		}
	}
}
