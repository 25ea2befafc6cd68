/*
 * Asks the app info endpoint for JSON and returns the result of Welvirix_InfoParser applied to the
 * body. It overrides the no-argument parameter hook to send the consumer key, the consumer secret
 * and the OpenUDID device id. runCall() here is an added overload, so the inherited runCall(int,
 * Format) still uses the base's empty parameter map.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_InfoParser;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.OpenUDID.OpenUDID_manager;

import org.json.JSONException;

public class Welvirix_GetInfoCall extends Welvirix_GetCall{
	
	public Welvirix_GetInfoCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETINFO));
	}
	
	@Override
	protected String getCallUrl(){
		url = gpcAPITAG + "/base/app/info";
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
	
	/*
	 * Downloads the application info from the Welvirix server and parses it.
	 */
	public String runCall() 
throws Welvirix_ResponseFormatingErrorException{
		try{
			// The format is fixed to JSON because the body always goes to Welvirix_InfoParser.
			String ret = runGetCall(getCallUrl(), getCallParameters(), Welvirix_GetCall.Format.JSON);
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetInfoCall.class.toString(), "Response: " + ret);
			return (Welvirix_InfoParser.parse(ret));
		}
		catch(JSONException e){
			throw new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: "
					+ e.getMessage(), e.getStackTrace());
		}
	}	
}
