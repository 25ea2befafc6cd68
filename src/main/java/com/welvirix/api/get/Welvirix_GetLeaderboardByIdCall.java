/*
 * The query holds the consumer credentials, the optional local player id, the leaderboard id as
 * lid, and offset and max both fixed at 0. Unlike the nearest and hierarchy calls, it sends no
 * location fields. runCall sends the query to the leaderboard path and in JSON mode hands the body
 * to Welvirix_RawLeaderboardParser. A JSONException from the parser becomes
 * Welvirix_ResponseFormatingErrorException.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/*
 * Description: gets Leaderboard By id and returns it as raw HTML or as parsed JSON.
 */
public class Welvirix_GetLeaderboardByIdCall extends Welvirix_GetCall{

	public Welvirix_GetLeaderboardByIdCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETLEADERBOARDBYID));
	}

	@Override
	protected String getCallUrl(){
		url = gpcAPITAG + "/leaderboards/leaderboard";
		return (url);
	}

	@Override
	protected HashMap<String, String> getCallParameters(int id, Format format){
		HashMap<String, String> hm = new HashMap<String, String>();
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		// -1 means there is no local player, and then uid is omitted from the query.
		int playerid = -1;
		if (localPlayer != null)
			playerid = localPlayer.getId().intValue();
		hm.put("ckey", Welvirix_Constants.getConsumerKey());
		hm.put("csecret", Welvirix_Constants.getConsumerSecret());
		if (playerid != -1)
			hm.put("uid", String.valueOf(playerid));
		hm.put("lid", String.valueOf(id));
		// offset and max are always sent as 0, and runCall gives callers no way to change them.
		hm.put("offset", "0");
		hm.put("max", "0");
		hm.put("format", format.toString());
		return (hm);
	}

	@Override
	public String runCall(int id, Format format) 
throws Welvirix_ResponseFormatingErrorException{
		try{
			String ret = runGetCall(getCallUrl(), getCallParameters(id, format), format);
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetLeaderboardByIdCall.class.toString(), "Retuns: " + ret);
			// Only JSON is parsed. HTML returns exactly what doHttpGet returned.
			switch(format){
			case HTML:
				return(ret);
			case JSON:
				return (Welvirix_RawLeaderboardParser.parse(ret));
			}
		}
		catch(JSONException e){
			throw new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: "
					+ e.getMessage(), e.getStackTrace());
		}
		// This is reachable only for a Format constant other than HTML or JSON.
		return (null);
	}

}
