/*
 * Base for the event-posting calls: subclasses send to the path from getCallUrl with the map from
 * getCallParameters, and treat a null map as a reason not to send. The stored consumer key and
 * secret are added to the inherited parameters map, so no event goes out until both are
 * configured.
 */
package com.welvirix.api.post.event;

import com.welvirix.api.post.Welvirix_PostCall;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

public abstract class Welvirix_PostEventCall extends Welvirix_PostCall {

	protected String jsonData;
	
	protected Welvirix_PostEventCall(Welvirix_APICallsIdentifier callId, String userEventName) {
		super(callId, userEventName);
	}
	
	/**
	 * Writes both values into the shared parameters map and returns that same map; if either value
	 * is null it returns null and leaves the map untouched.
	 */
	protected HashMap<String, String> getCallParameters() {
		String consumerKey = Welvirix_Constants.getConsumerKey();
		String consumerSecret = Welvirix_Constants.getConsumerSecret();
		if(consumerKey != null && consumerSecret != null) {
			this.parameters.put("ckey", consumerKey);
			this.parameters.put("csecret", consumerSecret);
			return this.parameters;
		}else {
			return null;
		}
	}
	
	protected String getCallUrl() {
		this.url = gpcAPITAG + "/track/event";
		return this.url;
	}
	
	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
	
	protected abstract boolean runCall(String callEventName, String jsonData) throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException;
}
