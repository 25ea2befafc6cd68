package com.welvirix.api.post.event;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;

import java.util.HashMap;

/**
 * The session start event of the first session the service runs on this device. It carries the
 * full device information, as the other session starts do.
 */
public class Welvirix_PostFirstSessionStartCall extends Welvirix_PostEventCall{

	public Welvirix_PostFirstSessionStartCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTFIRSTSESSIONSTART), null);
	}

	public boolean runCall() throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		return runCall(this.getCallId().getId().getIdDescription(), "null");
	}

	/**
	 * Returns true only when the credentials are set and the server answers.
	 */
	@Override
	protected boolean runCall(String callEventName, String jsonData) throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		this.setJsonData(jsonData);
		HashMap<String, String> params = getCallParameters();
		return params != null
				&& runPostCall(getCallUrl(), params, callEventName, jsonData, "null", Welvirix_GetCall.Format.JSON) != null;
	}
}
