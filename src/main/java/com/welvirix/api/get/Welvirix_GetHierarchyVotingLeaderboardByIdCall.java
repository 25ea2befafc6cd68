/*
 * Fetches a hierarchy voting leaderboard by id. It sends the same query as the hierarchy
 * leaderboard call: consumer credentials, lid, an optional uid, format and the last known
 * location. Only the endpoint path differs. In JSON mode the body goes through
 * Welvirix_RawLeaderboardParser, and a JSONException from it is rethrown as
 * Welvirix_ResponseFormatingErrorException. In HTML mode the body is returned untouched.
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

public class Welvirix_GetHierarchyVotingLeaderboardByIdCall extends Welvirix_GetCall{

	public Welvirix_GetHierarchyVotingLeaderboardByIdCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETHIERARCHYVOTINGLEADERBOARDBYID));
	}

	@Override
	protected String getCallUrl() {
		url = gpcAPITAG + "/leaderboards/voting/hierarchy";
		return (url);
	}

	@Override
	protected HashMap<String, String> getCallParameters(int id, Format format) {
		HashMap<String, String> hm = new HashMap<String, String>();
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		// This stays -1 when Welvirix_Constants has no local player, and that is the only case
		// where uid is left out.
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
		// Accuracy and speed are turned into text with String.valueOf, so an accuracy of 12 is
		// sent as 12.0. With no known location, the sentinels -1, -1 and 0,0 are sent instead, so
		// the server always gets hacc, speed and ll.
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
	public String runCall(int id, Format format) throws Welvirix_ResponseFormatingErrorException {
		try{
			String ret = runGetCall(getCallUrl(), getCallParameters(id, format), format);
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetHierarchyVotingLeaderboardByIdCall.class.toString(), "Returns: " + ret);
			// The format argument drives both the query's format value and how the response is
			// handled here. Only the JSON branch parses, and so only it can throw.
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
		// This is reached only if format is neither HTML nor JSON.
		return null;
	}
}
