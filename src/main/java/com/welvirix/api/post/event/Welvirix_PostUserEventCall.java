/*
 * Posts a caller-defined event: the constructor takes the event type and its JSON data, and the
 * no-argument runCall sends both to the event-tracking URL. It returns true on any non-null
 * response, and false when runPostCall returns null or the consumer key or secret is missing.
 */
package com.welvirix.api.post.event;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

public class Welvirix_PostUserEventCall extends Welvirix_PostEventCall{

	public Welvirix_PostUserEventCall(String eventType, String jsonData) {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTUSEREVENT), eventType);
		this.setJsonData(jsonData);
		
	}
	
	public boolean runCall() throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		return runCall(this.callEventName, this.jsonData);
	}
	
	@Override
	protected boolean runCall(String callEventName, String jsonData) throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		HashMap<String, String> params = getCallParameters();
		if(params != null) {
			String response = runPostCall(getCallUrl(), params, callEventName, jsonData, "null", Welvirix_GetCall.Format.JSON);
			if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_PostUserEventCall.class.toString(), "Response: " + response);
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
