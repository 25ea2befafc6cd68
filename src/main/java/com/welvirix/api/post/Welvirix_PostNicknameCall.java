/*
 * Posts a new nickname for the user and parses the server's answer into a
 * Welvirix_NicknameResponse. getCallParameters fills the inherited parameters map with the
 * consumer credentials, the local player id if there is one, and the nickname. It returns null
 * when either credential is missing. runCall sends the map through the inherited runPostCall in
 * JSON format and parses the reply with Welvirix_NicknameParser.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_NicknameParser;
import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

public class Welvirix_PostNicknameCall extends Welvirix_PostCall {

	public Welvirix_PostNicknameCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTNICKNAME), null);
	}

	protected String getCallUrl() {
		url = gpcAPITAG + "/user/nickname";
		return url;
	}
	
	/**
	 * Writes into the inherited parameters map rather than a new one. runCall calls this method
	 * twice, and the second call just overwrites the same keys.
	 */
	protected HashMap<String, String> getCallParameters(String nickname) {
		String consumerKey = Welvirix_Constants.getConsumerKey();
		String consumerSecret = Welvirix_Constants.getConsumerSecret();
		if (consumerKey == null || consumerSecret == null) {
			return null;
		}
		Welvirix_LocalPlayer lp = Welvirix_Constants.getLocalPlayer();
		// The id is widened to a Double, so "uid" is sent in decimal form. For example, id 42
		// becomes "42.0" through String.valueOf.
		Double playerId = (lp != null) ? lp.getId().doubleValue() : -1.0;
		parameters.put("ckey", consumerKey);
		parameters.put("csecret", consumerSecret);
		if (playerId != -1.0)
			parameters.put("uid", String.valueOf(playerId));
		parameters.put("nick", nickname);
		return parameters;
	}

	public Welvirix_NicknameResponse runCall(String nickname)
			throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException{
		try {
			// Missing credentials mean no request at all. The caller then gets an empty
			// Welvirix_NicknameResponse, never null.
			if (getCallParameters(nickname) != null) {
				String response = runPostCall(getCallUrl(), getCallParameters(nickname),
						getCallId().getId().getIdDescription(), "null", "null",
						Welvirix_GetCall.Format.JSON);
				// A JSONException thrown by this parse is rethrown below as
				// Welvirix_ResponseFormatingErrorException, keeping the original stack trace.
				Welvirix_NicknameResponse resp = Welvirix_NicknameParser.parse(response);
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_PostNicknameCall.class.toString(), 
							"Returns: " + response);
				return resp;
			}
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException(
					"Error with update nickname response: " + e.getMessage(), e.getStackTrace());
		}
		return new Welvirix_NicknameResponse();
	}
}
