/*
 * Turns a server reply into the JSON text of the object under its top-level "response" key. The
 * info parser reuses it, so both kinds of reply share this format rule and its log-then-rethrow
 * failure path.
 */
package com.welvirix.parser;

import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of the leaderboard data provided by the Welvirix server using JSON
 *
 */
public final class Welvirix_RawLeaderboardParser {

	private static String gpcRESPONSEFIELD = "response";

	/**
	 * Return the leaderboard object held in the response, as JSON text
	 *
	 * @param response		result of the request to get a leaderboard
	 * @return String		the leaderboard object
	 * @throws JSONException when the response holds no leaderboard object
	 */
	public static String parse(String response) throws JSONException {
		try {
			// Example: {"response":{"id":3}} yields {"id":3}; if "response" is missing or holds an
			// array or a string, getJSONObject throws and nothing is returned.
			return new JSONObject(response).getJSONObject(gpcRESPONSEFIELD).toString();
		} catch (JSONException e) {
			if (Welvirix_Constants.isDEBUG()) {
				Log.d((Welvirix_RawLeaderboardParser.class).toString(), "Parsing failure: " + e.getMessage());
			}
			throw e;
		}
	}
}
