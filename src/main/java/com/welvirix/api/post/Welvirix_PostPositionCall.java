/*
 * Sends a position-set POST that carries only the consumer credentials and reports whether a reply
 * came back. getCallParameters fills the inherited parameters map, or returns null when a
 * credential is missing. runCall then either skips the request or posts through runPostCall in
 * JSON format. The reply body is logged in debug mode but never parsed.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

public class Welvirix_PostPositionCall extends Welvirix_PostCall {

	public Welvirix_PostPositionCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTPOSITION), null);
	}

	protected String getCallUrl() {
		url = gpcAPITAG + "/base/position/set";
		return url;
	}

	protected HashMap<String, String> getCallParameters() {
		String consumerKey = Welvirix_Constants.getConsumerKey();
		String consumerSecret = Welvirix_Constants.getConsumerSecret();
		if (consumerKey == null || consumerSecret == null) {
			return null;
		}
		// The credentials are put into the inherited parameters map, so anything already in that
		// map is sent as well.
		parameters.put("ckey", consumerKey);
		parameters.put("csecret", consumerSecret);
		return parameters;
	}

	public boolean runCall()
			throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException{
		HashMap<String, String> params = getCallParameters();
		if (params != null) {
			String response = runPostCall(getCallUrl(), params, getCallId().getId()
					.getIdDescription(), "null", "null", Welvirix_GetCall.Format.JSON);
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_PostPositionCall.class.toString(), 
						"Response: " + response);
			// A non-null reply is the only test of success, and its content is not checked.
			if (response != null)
				return true;
		}
		// This covers both missing credentials and a null reply.
		return false;
	}
}
