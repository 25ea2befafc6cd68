/*
 * Passes the reply straight to the leaderboard parser, so application info must arrive as a JSON
 * object under the top-level "response" key, and any failure is logged and rethrown there.
 */
package com.welvirix.parser;

import org.json.JSONException;

/**
 * Parser of the application info provided by the Welvirix server using JSON
 *
 */
public final class Welvirix_InfoParser {

	/**
	 * Return the application info held in the response, as JSON text. The info object sits where
	 * a leaderboard does, so it is read the same way.
	 *
	 * @param response		result of the request to get the application info
	 * @return String		the application info
	 * @throws JSONException when the response holds no info object
	 */
	public static String parse(String response) throws JSONException {
		// The result is the object re-serialized by org.json, not a slice of the reply text.
		return Welvirix_RawLeaderboardParser.parse(response);
	}
}
