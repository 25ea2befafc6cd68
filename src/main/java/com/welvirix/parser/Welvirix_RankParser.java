/*
 * Extracts the array under the top-level "response" key of a rank reply and hands it back unread.
 * A reply that is not JSON, lacks that key or holds a non-array there raises JSONException, which
 * is logged when debugging is on and then rethrown unchanged.
 */
package com.welvirix.parser;

import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of the user rank provided by the Welvirix server using JSON
 *
 */
public final class Welvirix_RankParser {

	private static String gpcRESPONSEFIELD = "response";

	/**
	 * Return the ranking entries held in the response
	 *
	 * @param response		result of the request to get the user rank
	 * @return JSONArray	the entries, as the server sent them
	 * @throws JSONException when the response holds no array of entries
	 */
	public static JSONArray parse(String response) throws JSONException {
		try {
			// The constructor (malformed text) and getJSONArray (missing key or wrong type) both
			// throw into the same catch; an empty array is returned as is, not treated as a
			// failure.
			return new JSONObject(response).getJSONArray(gpcRESPONSEFIELD);
		} catch (JSONException e) {
			if (Welvirix_Constants.isDEBUG()) {
				Log.d((Welvirix_RankParser.class).toString(), "Parsing failure: " + e.getMessage());
			}
			// Rethrowing the same exception keeps its message for callers, so logging never
			// swallows a failure.
			throw e;
		}
	}
}
