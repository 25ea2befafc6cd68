/*
 * Asks the voting endpoint for the current vote state of one leaderboard and parses the reply into
 * a Welvirix_VoteResponse. getCallParameters combines the consumer credentials, the leaderboard
 * id, an optional location and a voter identity. runCall sends these through the inherited
 * runGetCall in JSON format, logs the reply when debug is on, and hands it to
 * Welvirix_VoteResponseParser. A JSONException is turned into
 * Welvirix_ResponseFormatingErrorException.
 */
package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_VoteResponseParser;
import com.welvirix.service.Welvirix_VoteResponse;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import lombok.SneakyThrows;

import org.OpenUDID.OpenUDID_manager;

import org.json.JSONException;

public class Welvirix_GetVoteCall extends Welvirix_GetCall {

	public Welvirix_GetVoteCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETVOTE));
	}

	protected String getCallUrl() {
		url = gpcAPITAG + "/leaderboards/voting/vote";
		return url;
	}
	
	protected HashMap<String, String> getCallParameters(int lsId) {
        HashMap<String, String> params = new HashMap<String, String>();
        Location lastKnownLocation = Welvirix_ListenerManager.getLastKnownLocation();
        Welvirix_LocalPlayer lp = Welvirix_Constants.getLocalPlayer();
        // -1 stands for "no local player" and decides below whether "uid" or "oudid" is sent.
        int playerId = (lp != null) ? lp.getId().intValue() : -1;
        params.put("ckey", Welvirix_Constants.getConsumerKey());
        params.put("csecret", Welvirix_Constants.getConsumerSecret());
        params.put("lsid", String.valueOf(lsId));
        // Unlike the rank call, no placeholders are sent without a location fix. The location keys
        // are then simply absent.
        if (lastKnownLocation != null) {
        	params.put("ll", lastKnownLocation.getLatitude() + "," + 
        			lastKnownLocation.getLongitude());
	        params.put("hacc", String.valueOf(lastKnownLocation.getAccuracy()));
	        params.put("speed", String.valueOf(lastKnownLocation.getSpeed()));
        	params.put("ll", lastKnownLocation.getLatitude() + "," + 
        			lastKnownLocation.getLongitude());
        }
        // Exactly one of "uid" or "oudid" identifies the voter. The player id is preferred, and
        // the OpenUDID is used only when there is no local player.
        if (playerId != -1)
        	params.put("uid", String.valueOf(playerId));
        else 
        	params.put("oudid", OpenUDID_manager.getOpenUDID());
		return params;
	}

	@SneakyThrows
	public Welvirix_VoteResponse runCall(int lsId) {
		try {
		String response = runGetCall(getCallUrl(), getCallParameters(lsId), 
				Welvirix_GetCall.Format.JSON);
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetVoteCall.class.toString(), "Response: " + response);
			// The parser is the source of the JSONException handled below, and the parsed object
			// is returned unchanged.
			Welvirix_VoteResponse returns = Welvirix_VoteResponseParser.parse(response);
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetVoteCall.class.toString(),
						"Returns after parse: " + returns);
			return returns;
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException(
					"Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
		}
	}
}
