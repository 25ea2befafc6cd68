/*
 * Turns the server's user-info JSON text into a HashMap keyed by the tag constants, copying the
 * player id, the nickname and a list of highscores when present. Fields absent from the response
 * are left out of the map rather than stored as null, so callers must test each key. A JSON error
 * is logged in debug mode and rethrown to the caller.
 */
package com.welvirix.parser;

import android.util.Log;

import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser of user highscores info provided by WelvirixLeaderboard server using JSON
 * 
 *
 */
public final class Welvirix_UserInfoParser {

	/**
	 * Field names read from the server response; the tag constants below are the keys written to
	 * the returned map and to each copied highscore.
	 */
	private static String gpcRESPONSEFIELD = "response";
	private static String gpcUSERFIELD = "user";
	private static String gpcNICKNAMEFIELD = "nickname";
	private static String gpcIDFIELD = "id";

	private static String gpcHIGHSCOREFIELD = "highscores";
	private static String gpcSCHEMAFIELD = "leaderboardSchemaId";
	private static String gpcRANKFIELD = "rank";
	private static String gpcVALUEFIELD = "value";

	private static String gpcPLAYERIDTAG = "PlayerId";
	private static String gpcPLAYERNICKNAMETAG = "PlayerNickname";
	private static String gpcPLAYERHIGHSCORETAG = "PlayerHighscore";
	private static String gpcSCORESCHEMATAG = "leaderboardSchemaId";
	private static String gpcSCORERANKTAG = "rank";
	private static String gpcSCOREVALUETAG = "value";

	/**
	 * Return a Map containing the info in the response (based on those tag that can be used to fill the user Struct:
	 * - gpcPLAYERIDTAG
	 * - gpcPLAYERNICKNAMETAG
	 * - gpcPLAYERHIGHSCORETAG
	 * 
	 * @param response			result of the request to get user info
	 * @return Map 				result of the parsing
	 * @throws JSONException
	 */
	public static HashMap<String,Object> parse(String response) throws JSONException {
		
		JSONObject json = null;
		// Stays empty when the top-level "response" object is missing.
		HashMap<String,Object> map = new HashMap<String,Object>();

		try {
			Double playerId;
			String playerNickname;
			JSONObject jsonResponse;

			json = new JSONObject(response);
			if (json.has(gpcRESPONSEFIELD)) {
				jsonResponse = (JSONObject) json.get(gpcRESPONSEFIELD);

				if (jsonResponse.has(gpcUSERFIELD)) {
					JSONObject jsonUser = (JSONObject) jsonResponse.get(gpcUSERFIELD);
					if (jsonUser.has(gpcIDFIELD)) {
						// getDouble yields a double even for an integer id, so the map holds a
						// Double, e.g. id 42 becomes 42.0.
						playerId = jsonUser.getDouble(gpcIDFIELD);
						if(playerId!=null)
							map.put(gpcPLAYERIDTAG, playerId);
					}

					if (jsonUser.has(gpcNICKNAMEFIELD)) {
						playerNickname = jsonUser.getString(gpcNICKNAMEFIELD);
						// A nickname equal to Welvirix_LocalPlayer.NULL_PLAYER counts as no
						// nickname and is left out of the map.
						if((playerNickname!=null) && (playerNickname.compareTo(Welvirix_LocalPlayer.NULL_PLAYER)!=0))
							map.put(gpcPLAYERNICKNAMETAG, playerNickname);
					}
				}

				if (jsonResponse.has(gpcHIGHSCOREFIELD)) {
					// A fresh array of rebuilt score objects, so only the three known fields reach
					// the caller.
					JSONArray highscores = new JSONArray();
					JSONArray jsonHighscores = jsonResponse.getJSONArray(gpcHIGHSCOREFIELD);
					if(jsonHighscores!=null){
						for (int i = 0; i < jsonHighscores.length(); i++) {
							// E.g. {"leaderboardSchemaId":5,"rank":2,"value":1200,"extra":1} is
							// copied as schema 5, rank 2, value 1200.0, dropping "extra". An entry
							// with none of the fields becomes an empty object but still keeps its
							// place in the array.
							JSONObject score = new JSONObject();
							JSONObject jsonScore = (JSONObject) jsonHighscores.get(i);
							Double value;
							Integer leaderboardSchemaId, rank;
							
							if(jsonScore.has(gpcSCHEMAFIELD)) {
								leaderboardSchemaId = jsonScore.getInt(gpcSCHEMAFIELD);
								if(leaderboardSchemaId!=null)
									score.put(gpcSCORESCHEMATAG, leaderboardSchemaId);
							}
							if(jsonScore.has(gpcRANKFIELD)) {
								rank = jsonScore.getInt(gpcRANKFIELD);
								if(rank!=null)
									score.put(gpcSCORERANKTAG, rank);
							}
							if(jsonScore.has(gpcVALUEFIELD)) {
								value = jsonScore.getDouble(gpcVALUEFIELD);
								if(value!=null)
									score.put(gpcSCOREVALUETAG, value);
							}
							
							highscores.put(score);
						}
					}
					// Stored even when the server array is empty, so the key's presence means the
					// field was sent.
					map.put(gpcPLAYERHIGHSCORETAG, highscores);
				}
			}
			if (Welvirix_Constants.isDEBUG()) {
				Log.d((Welvirix_UserInfoParser.class).toString(), "Parsing result: " + map.toString());
			}
		} catch (JSONException e) {
			if (Welvirix_Constants.isDEBUG()) {
				Log.d((Welvirix_UserInfoParser.class).toString(), "Parsing failure: " + e.getMessage());
			}
			throw e;
		}
		return map;
	}

}
