/*
 * Reads a vote reply into a Welvirix_VoteResponse. The object under "response" supplies six
 * fields: two are required, and four are optional with fallbacks equal to the empty response's
 * defaults. Any failure is logged when debugging is on and rethrown unchanged.
 */
package com.welvirix.parser;

import android.util.Log;

import com.welvirix.service.Welvirix_VoteResponse;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of a vote provided by the Welvirix server using JSON
 *
 */
public final class Welvirix_VoteResponseParser {

	private static String gpcRESPONSEFIELD = "response";
	private static String gpcCHOICEFIELD = "choice";
	private static String gpcFIRSTCASTFIELD = "firstCast";
	private static String gpcSCHEMAFIELD = "leaderboardSchemaId";
	private static String gpcUSERFIELD = "userId";
	private static String gpcCLIENTFIELD = "clientId";
	private static String gpcLEADERBOARDFIELD = "leaderboard";

	/**
	 * Fill a Welvirix_VoteResponse with the vote held in the response. Choice and schema are
	 * required; the other fields keep the empty response's values when absent.
	 *
	 * @param response		result of the request to post or get a vote
	 * @return Welvirix_VoteResponse	the vote
	 * @throws JSONException
	 */
	public static Welvirix_VoteResponse parse(String response) throws JSONException {
		try {
			// Every field below is read from this nested object, so a reply with the vote fields
			// at top level fails here.
			JSONObject vote = new JSONObject(response).getJSONObject(gpcRESPONSEFIELD);
			// optJSONObject gives null for a missing key or a non-object value, so a bad
			// leaderboard never fails the parse.
			JSONObject leaderboard = vote.optJSONObject(gpcLEADERBOARDFIELD);
			// getString and getInt throw when choice or leaderboardSchemaId is absent, while the
			// two ids fall back to -1 and firstCast to false. Example:
			// {"response":{"choice":"A","leaderboardSchemaId":7}} gives choice A, firstCast false,
			// schema 7, both ids -1 and an empty leaderboard.
			return new Welvirix_VoteResponse(vote.getString(gpcCHOICEFIELD),
					vote.optBoolean(gpcFIRSTCASTFIELD, false), vote.getInt(gpcSCHEMAFIELD),
					vote.optInt(gpcUSERFIELD, -1), vote.optInt(gpcCLIENTFIELD, -1),
					(leaderboard != null) ? leaderboard : new JSONObject());
		} catch (JSONException e) {
			if (Welvirix_Constants.isDEBUG()) {
				Log.d((Welvirix_VoteResponseParser.class).toString(), "Parsing failure: " + e.getMessage());
			}
			throw e;
		}
	}
}
