/*
 * Requests the nearest voting leaderboard for an id. It builds the same query as the nearest
 * leaderboard call: consumer credentials, format, lsid, an optional uid, offset and max of 0, and
 * location. It sends that query to the voting nearest path. In HTML mode the raw body is returned;
 * in JSON mode it goes through Welvirix_RawLeaderboardParser, and a JSONException from it is
 * wrapped in Welvirix_ResponseFormatingErrorException.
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

/*
 * Description: gets Nearest voting leaderboard By id and returns it as raw HTML or as parsed JSON.
 */
public class Welvirix_GetNearestVotingLeaderboardByIdCall extends Welvirix_GetCall{
	
	public Welvirix_GetNearestVotingLeaderboardByIdCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETNEARESTVOTINGLEADERBOARDBYID));
	}

	@Override
	protected String getCallUrl(){
		url = gpcAPITAG + "/leaderboards/voting/nearest";
		return (url);
	}

	@Override
	protected HashMap<String, String> getCallParameters(int id, Format format){
		HashMap<String, String> hm = new HashMap<String, String>();
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		// This stays -1 when there is no local player, so uid is then not sent.
		int playerid = -1;
		if (localPlayer != null)
			playerid = localPlayer.getId().intValue();
		hm.put("ckey", Welvirix_Constants.getConsumerKey());
		hm.put("csecret", Welvirix_Constants.getConsumerSecret());
		hm.put("format", format.toString());
		hm.put("lsid", String.valueOf(id));
		if (playerid != -1)
			hm.put("uid", String.valueOf(playerid));
		// Both are sent as 0 on every call; neither the id nor the format changes them.
		hm.put("offset", "0");
		hm.put("max", "0");
		Location loc = Welvirix_ListenerManager.getLastKnownLocation();
		// A missing location still produces all three keys, using -1 for hacc and speed and 0,0
		// for ll. A real one yields, for example, 40.0,-3.5 for latitude 40.0 and longitude -3.5.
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
		return (hm);	}

	@Override
	public String runCall(int id, Format format) 
throws Welvirix_ResponseFormatingErrorException{
		try{
			String ret = runGetCall(getCallUrl(), getCallParameters(id, format), format);
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetNearestVotingLeaderboardByIdCall.class.toString(), "Response: " + ret);
			// Only the JSON branch parses the body, and so only it can raise the JSONException
			// caught below.
			switch(format){
			case HTML:
				return (ret);
			case JSON:
				return (Welvirix_RawLeaderboardParser.parse(ret));
			}
		}
		catch(JSONException e){
			throw new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: "
					+ e.getMessage(), e.getStackTrace());
		}
		// This is reached only for a Format value other than HTML or JSON.
		return (null);
	}
}
