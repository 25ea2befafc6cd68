/*
 * Fetches leaderboard rank data for the local player and parses it when JSON is requested. runCall
 * builds the parameters from the leaderboard id, the count, the format, the local player and the
 * last known location, then sends them through the inherited runGetCall. Only a JSON reply is
 * parsed, into a JSONArray by Welvirix_RankParser. Parse failures become
 * Welvirix_ResponseFormatingErrorException.
 */
package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RankParser;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class Welvirix_GetUserRankCall extends Welvirix_GetCall {

	public Welvirix_GetUserRankCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETUSERRANK));
	}

	protected String getCallUrl() {
		url = gpcAPITAG + "/leaderboards/user/rank";
		return url;
	}
	
	protected HashMap<String, String> getCallParameters(
			int lsId, int howMany, 
			Welvirix_GetCall.Format rformat) {
        HashMap<String, String> params = new HashMap<String, String>();
        Welvirix_LocalPlayer lp = Welvirix_Constants.getLocalPlayer();
        // -1 marks "no local player", and in that case "uid" is left out. A player whose id really
        // is -1 is treated the same way.
        int playerId = (lp != null) ? lp.getId().intValue() : -1;
        params.put("ckey", Welvirix_Constants.getConsumerKey());
        params.put("csecret", Welvirix_Constants.getConsumerSecret());
        // The same format value is sent to the server here and also passed to runGetCall, so the
        // reply format and the parsing choice in runCall stay in step.
        params.put("format", rformat.toString());
        params.put("lsid", String.valueOf(lsId));
        if (playerId != -1)
        	params.put("uid", String.valueOf(playerId));
        params.put("howMany", String.valueOf(howMany));
        Location lastKnownLocation = Welvirix_ListenerManager.getLastKnownLocation();
        // The keys "hacc", "speed" and "ll" are sent in both branches. With no location fix they
        // get the placeholder values "-1", "-1" and "0,0".
        if ( lastKnownLocation != null) {
        	params.put("hacc", String.valueOf(lastKnownLocation.getAccuracy()));
        	params.put("speed", String.valueOf(lastKnownLocation.getSpeed()));
        	// Latitude and longitude are joined with a comma, for example 45.5 and -73.6 give
        	// "45.5,-73.6".
        	params.put("ll", lastKnownLocation.getLatitude() + "," + 
        			lastKnownLocation.getLongitude());
        }
        else {
        	params.put("hacc", "-1");
        	params.put("speed", "-1");
        	params.put("ll", "0,0");
        }
		return params;
	}

	public JSONArray runCall(int lsId, int howMany, Welvirix_GetCall.Format rformat) 
			throws Welvirix_ResponseFormatingErrorException {
		String response = runGetCall(getCallUrl(), getCallParameters(lsId, howMany, rformat), 
				rformat);
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetUserRankCall.class.toString(), "Response: " + response);
		// Only the JSON case is handled, so any other format skips parsing and the method returns
		// null.
		switch (rformat){
		case JSON:
			try {
				return Welvirix_RankParser.parse(response);
			} catch (JSONException e) {
				throw new Welvirix_ResponseFormatingErrorException(
						"Error with post score response: " + e.getMessage(), e.getStackTrace());
			}
		}
		return null;
	}
}
