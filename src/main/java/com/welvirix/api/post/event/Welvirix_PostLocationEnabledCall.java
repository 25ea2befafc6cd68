/*
 * Posts the location-enabled event to the event-tracking URL, using its call identifier's
 * description as the event name and the literal text "null" as the JSON data. The result is true
 * for any non-null response from runPostCall and false for a null one or missing credentials.
 */
package com.welvirix.api.post.event;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

public class Welvirix_PostLocationEnabledCall extends Welvirix_PostEventCall{

	public Welvirix_PostLocationEnabledCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTLOCATIONENABLED), null);
	}
	
	public boolean runCall() throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		return runCall(this.getCallId().getId().getIdDescription(),"null");
	}
	
	@Override
	protected boolean runCall(String callEventName, String jsonData) throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		this.setJsonData(jsonData);
		// getCallParameters runs twice here, once for the check and once for the call; each run
		// writes the same two entries into the same map, so the second call returns the map that
		// was already checked.
		if(getCallParameters() != null) {
			String response = runPostCall(getCallUrl(), getCallParameters(), callEventName, jsonData, "null", Welvirix_GetCall.Format.JSON);
			if(Welvirix_Constants.isDEBUG()) Log.d(Welvirix_PostLocationEnabledCall.class.toString(), "Response: " + response);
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
