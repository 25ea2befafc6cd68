/*
 * Posts the session-start event to the event-tracking URL, using its call identifier's description
 * as the event name and the literal text "null" as the JSON data. The outcome is true for any
 * non-null response from runPostCall, false for a null response or when the consumer key or secret
 * is not configured; host and formatting exceptions are passed on.
 */
package com.welvirix.api.post.event;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

public class Welvirix_PostSessionStartCall extends Welvirix_PostEventCall{

	public Welvirix_PostSessionStartCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTSESSIONSTART), null);
	}
	
	public boolean runCall() throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		return runCall(this.getCallId().getId().getIdDescription(),"null");
	}
	
	@Override
	protected boolean runCall(String callEventName, String jsonData) throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		this.setJsonData(jsonData);
		HashMap<String, String> params = getCallParameters();
		if(params != null) {
			String response = runPostCall(getCallUrl(), params, callEventName, jsonData, "null", Welvirix_GetCall.Format.JSON);
			if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_PostSessionStartCall.class.toString(), "Response: " + response);
			if(response != null) {
				return true;
			}else {
				return false;
			}
		}else {
			return false;
		}
	}
}
