/*
 * Fetches a hierarchy leaderboard by id. In HTML mode it returns the raw body; in JSON mode it
 * returns what Welvirix_RawLeaderboardParser makes of the body. runCall first builds the URL, then
 * the query map, and sends both through the inherited runGetCall. The query holds the consumer
 * credentials, the leaderboard id as lid, the local player id when one is known, and the last
 * known location.
 */
package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

public class Welvirix_GetHierarchyLeaderboardByIdCall extends Welvirix_GetCall{

	public Welvirix_GetHierarchyLeaderboardByIdCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETHIERARCHYLEADERBOARDBYID));
	}
	
	@Override
	protected String getCallUrl(){
		url = gpcAPITAG + "/leaderboards/leaderboard/hierarchy";
		return (url);
	}
	
	@Override
	protected HashMap<String, String> getCallParameters(int id, Format format){
		HashMap<String, String> hm = new HashMap<String, String>();
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		// -1 means there is no local player, and then uid is left out of the query. A player whose
		// own id is -1 is treated the same way.
		int playerid = -1;
		if (localPlayer != null)
			playerid = localPlayer.getId().intValue();
		hm.put("ckey", Welvirix_Constants.getConsumerKey());
		hm.put("csecret", Welvirix_Constants.getConsumerSecret());
		hm.put("lid", String.valueOf(id));
		if (playerid != -1)
			hm.put("uid", String.valueOf(playerid));
		hm.put("format", format.toString());
		Location loc = Welvirix_ListenerManager.getLastKnownLocation();
		// The three location keys are always sent. With a fix, ll joins latitude and longitude, so
		// 48.5 and 2.25 give 48.5,2.25. Without a fix, the values are -1, -1 and 0,0.
		if (loc != null){
			hm.put("hacc", String.valueOf(loc.getAccuracy()));
			hm.put("speed", String.valueOf(loc.getSpeed()));
			hm.put("ll", String.valueOf(loc.getLatitude()) + "," + String.valueOf(loc.getLongitude()));
		}
		else{
			hm.put("hacc", "-1");
			hm.put("speed", "-1");
			hm.put("ll", "0,0");
		}
		return (hm);
	}
	
	@Override
	public String runCall(int id, Format format) throws Welvirix_ResponseFormatingErrorException{
		try{
			String ret = runGetCall(getCallUrl(), getCallParameters(id, format), format);
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetHierarchyLeaderboardByIdCall.class.toString(), "Returns: " + ret);
			// HTML passes the body through untouched. The JSON parser may throw JSONException,
			// which is rewrapped below with its message and stack trace.
			switch(format){
			case HTML:
				return (ret);
			case JSON:
				return (Welvirix_RawLeaderboardParser.parse(ret));
			}
		}
		catch(JSONException e){
			throw new Welvirix_ResponseFormatingErrorException("Error with post score response: "
					+ e.getMessage(), e.getStackTrace());
		}
		// This is reached only for a Format other than HTML or JSON. A null format already fails
		// in getCallParameters when format.toString() is called.
		return null;
	}		
}
