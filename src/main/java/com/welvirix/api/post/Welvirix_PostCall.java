package com.welvirix.api.post;

import com.welvirix.api.Welvirix_ApiCall;
import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.http.Welvirix_HttpPost;
import com.welvirix.infoManagement.Welvirix_InfoTracker;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_JSONUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class Welvirix_PostCall extends Welvirix_ApiCall {

	protected HashMap<String, String> parameters = new HashMap<String, String>();
	protected String callEventName;
	/** Body of the last post, kept so that recoverCall can send it again unchanged. */
	protected String trackedInfo = "null";

	public Welvirix_PostCall(Welvirix_APICallsIdentifier identifier, String eventName) {
		super(identifier);
		this.callEventName = eventName;
	}

	/**
	 * Posts to the server with the parameters in the query. The body is the tracked info of this
	 * call, built now from the event name and data, unless trackedInfo holds a body already built
	 * (anything but "null"). A post that can't reach the server is handed to the recovery system,
	 * which sends it again at the next service init.
	 */
	public String runPostCall(String url, HashMap<String, String> params, String callName, String jsonData,
			String trackedInfo, Welvirix_GetCall.Format format)
			throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		if (trackedInfo.compareTo("null") == 0) {
			try {
				JSONStringer stringer = new JSONStringer();
				Welvirix_JSONUtils.toJSON(Welvirix_InfoTracker.getTrackedInfo(getCallId().getId(), callName, jsonData), stringer);
				trackedInfo = stringer.toString();
			} catch (JSONException e) {
				throw new Welvirix_ResponseFormatingErrorException("Tracked info formating error: " + e.getMessage(), e.getStackTrace());
			}
		}
		this.trackedInfo = trackedInfo;
		try {
			return Welvirix_HttpPost.doHttpPost(url, params, trackedInfo, format);
		} catch (Exception e) {
			if (e instanceof Welvirix_HostNotReachableException)
				Welvirix_RecoverySystem.addFailedCall(getCallId().getId(), url, params, trackedInfo);
			throw e;
		}
	}
}
