package com.welvirix.parser;

import android.util.Log;

import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse the server response relative to the nickname change
 *
 */
public class Welvirix_NicknameParser {

	private static String gpcRESPONSEFIELD = "response";
	private static String gpcRESULTFIELD = "result";
	private static String gpcSUGGESTEDNICKNAME = "suggestedNickname";

	private static String NEWNICKNAMEAVAILABLE = "Nickname available";
	private static String NEWNICKNAMESAMEASPREVIOUS = "This is the nickname already";
	private static String NEWNICKNAMENOTAVAILABLE = "Nickname not available";

	/**
	 * Take the result of the HttpRequest and fill the struct with the new nickname info or alternatively with the suggested nickname (if the user inserted an already
	 * existeng nickname)
	 * 
	 * @param response		result of the Http Request to change nickname
	 * @return	Welvirix_NicknameResponse	 struct containing the info
	 * @throws JSONException
	 */
	public static Welvirix_NicknameResponse parse(String response) throws JSONException {
		JSONObject json = null;
		JSONObject jsonResponse = null;
		Welvirix_NicknameResponse result = null;

		try {
			json = new JSONObject(response);
			// A "response" that is not an object, or a "result" that is not a string, throws
			// ClassCastException here. The JSONException handler below does not catch it.
			jsonResponse = (JSONObject) json.get(gpcRESPONSEFIELD);
			boolean approved = checkResult((String) jsonResponse.get(gpcRESULTFIELD));
			if (approved) {
				result = new Welvirix_NicknameResponse(true);
			} else {
				// Any result that is not approved takes this path, so the server must then send
				// "suggestedNickname". If it is missing, get() throws JSONException.
				String newNickname = (String) jsonResponse.get(gpcSUGGESTEDNICKNAME);
				result = new Welvirix_NicknameResponse(false, newNickname);
			}
		} catch (JSONException e) {
			if (Welvirix_Constants.isDEBUG()) {
				Log.d((Welvirix_UserInfoParser.class).toString(), "Parsing failure: " + e.getMessage());
			}
			// The exception is rethrown after logging, so callers never receive a null result from
			// a parse failure.
			throw e;
		}
		return result;
	}

	/**
	 * Return the result of the request: approved (true: the new nickname is now the one for the user) or not (false: suggested another nickname to use)
	 * 
	 * @param result	result of the parsing of the response from the server
	 * @return boolean result
	 */
	private static boolean checkResult(String result) {
		// The match is exact and case-sensitive. A nickname equal to the current one also counts
		// as approved. Unrecognised result text is treated as a rejection.
		if ((result.compareTo(NEWNICKNAMEAVAILABLE) == 0) || (result.compareTo(NEWNICKNAMESAMEASPREVIOUS) == 0)) {
			return true;
		} else if (result.compareTo(NEWNICKNAMENOTAVAILABLE) == 0) {
			return false;
		} else
			return false;
	}

}
