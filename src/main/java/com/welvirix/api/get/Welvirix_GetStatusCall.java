/*
 * Pings the app status endpoint with the consumer key, the consumer secret and the OpenUDID device
 * id, asks for JSON, and reduces the outcome to a boolean.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.OpenUDID.OpenUDID_manager;

public class Welvirix_GetStatusCall extends Welvirix_GetCall{

	public Welvirix_GetStatusCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETSTATUS));
	}
	
	@Override
	protected String getCallUrl(){
		url = gpcAPITAG + "/base/app/status";
		return (url);
	}
	
	@Override
	protected HashMap<String, String> getCallParameters(){
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("ckey", Welvirix_Constants.getConsumerKey());
		hm.put("csecret", Welvirix_Constants.getConsumerSecret());
		hm.put("oudid", OpenUDID_manager.getOpenUDID());
		return (hm);
	}
	
	/**
	 * Returns true whenever doHttpGet gives back any non-null body. The body is only logged in
	 * debug mode and never parsed, so any non-null response, even an error message, counts as
	 * true.
	 */
	public boolean runCall(){
		String ret = runGetCall(getCallUrl(), getCallParameters(), Welvirix_GetCall.Format.JSON);
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_GetStatusCall.class.toString(), "Response: " + ret);
		return (ret != null);
	}
}
