/*
 * Runs the user-info GET request and turns its JSON reply into a map. runCall takes the URL and
 * parameters from the two helper methods, sends them through the inherited runGetCall in JSON
 * format, and passes the reply text to Welvirix_UserInfoParser. When debug is on, both the raw
 * reply and the parsed map are logged. A JSONException from parsing is rethrown as
 * Welvirix_ResponseFormatingErrorException with the original message and stack trace.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_UserInfoParser;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.OpenUDID.OpenUDID_manager;

import org.json.JSONException;

/**
 * Fetches the user's info from "/user/info". The request carries only the consumer credentials and
 * the value from OpenUDID_manager.getOpenUDID(), with no player id.
 */
public class Welvirix_GetUserInfoCall extends Welvirix_GetCall {

	public Welvirix_GetUserInfoCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETUSERINFO));
	}

	protected String getCallUrl() {
		// The full URL is also stored in the inherited url field, so each call rewrites that field
		// before returning it.
		url = gpcAPITAG + "/user/info";
		return url;
	}
	
	protected HashMap<String, String> getCallParameters(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ckey", Welvirix_Constants.getConsumerKey());
        params.put("csecret", Welvirix_Constants.getConsumerSecret());
        params.put("oudid", OpenUDID_manager.getOpenUDID());
        return params;
	}

	public HashMap<String, Object> runCall() 
			throws Welvirix_ResponseFormatingErrorException {
		try {
			String response = runGetCall(getCallUrl(), getCallParameters(), 
					Welvirix_GetCall.Format.JSON);
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetUserInfoCall.class.toString(), "Response: " + response);
			// Parsing is the only step here that can throw JSONException, which is what the catch
			// below converts.
			HashMap<String,Object> returns = Welvirix_UserInfoParser.parse(response);
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetUserInfoCall.class.toString(), 
						"Returns after parse: " + returns);
			return returns;
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException(
					"Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
		}
	}
}
