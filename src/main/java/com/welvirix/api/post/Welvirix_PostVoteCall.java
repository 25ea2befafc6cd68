/*
 * Posts a vote choice for one leaderboard and parses the server's answer into a
 * Welvirix_VoteResponse. getCallParameters fills the inherited parameters map with the
 * credentials, the leaderboard id, the choice, the voter identity and an optional location. It
 * returns null when a credential is missing. runCall posts this map in JSON format and parses the
 * reply. recoverCall later resends the same url and parameters together with trackedInfo, so it
 * depends on those fields having been filled first.
 */
package com.welvirix.api.post;

import android.location.Location;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_HostNotReachableException;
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

public class Welvirix_PostVoteCall extends Welvirix_PostCall {

	public Welvirix_PostVoteCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTVOTE), null);
	}

	protected String getCallUrl() {
		url = gpcAPITAG + "/leaderboards/voting/vote";
		return url;
	}
	
	/**
	 * The inherited parameters map filled here is the same one recoverCall sends again, so its
	 * contents outlive this call.
	 */
	protected HashMap<String, String> getCallParameters(int lsId, String choice) {
		String consumerKey = Welvirix_Constants.getConsumerKey();
		String consumerSecret = Welvirix_Constants.getConsumerSecret();
		if (consumerKey == null || consumerSecret == null) {
			return null;
		}
		Location lastKnownLocation = Welvirix_ListenerManager.getLastKnownLocation();		
		Welvirix_LocalPlayer lp = Welvirix_Constants.getLocalPlayer();
		int playerId = (lp != null) ? lp.getId().intValue() : -1;
		parameters.put("ckey", consumerKey);
		parameters.put("csecret", consumerSecret);
		parameters.put("lsid", String.valueOf(lsId));
		parameters.put("choice", choice);
		// The voter is identified by "uid" when there is a local player, and by the OpenUDID value
		// otherwise. Exactly one of the two keys is added on this run.
		if (playerId != -1)
			parameters.put("uid", String.valueOf(playerId));
		else 
			parameters.put("oudid", OpenUDID_manager.getOpenUDID());
		// Without a location fix, the location keys are simply not added on this run.
		if (lastKnownLocation != null) {
			parameters.put("ll", lastKnownLocation.getLatitude() + "," + 
					lastKnownLocation.getLongitude());
			parameters.put("hacc", String.valueOf(lastKnownLocation.getAccuracy()));
			parameters.put("speed", String.valueOf(lastKnownLocation.getSpeed()));
			parameters.put("ll", lastKnownLocation.getLatitude() + "," + 
					lastKnownLocation.getLongitude());
		}
		return parameters;
	}

	@SneakyThrows
	public Welvirix_VoteResponse runCall(int lsId, String choice) {
		try {
			HashMap<String, String> params = getCallParameters(lsId, choice);
			// Without credentials no request is made, and an empty Welvirix_VoteResponse is
			// returned instead of null.
			if ( params != null) {
				String response = runPostCall(getCallUrl(), params, getCallId().getId()
						.getIdDescription(), "null", "null", Welvirix_GetCall.Format.JSON);
				// A JSONException from this parse is rethrown below as
				// Welvirix_ResponseFormatingErrorException.
				Welvirix_VoteResponse postResp = Welvirix_VoteResponseParser.parse(response);
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_PostVoteCall.class.toString(), 
							"Returns: " + response);
				return postResp;
			}
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException(
					"Error with post score response: " + e.getMessage(), e.getStackTrace());
		}
		return new Welvirix_VoteResponse();
	}
	
	/**
	 * Resends using the url and parameters fields exactly as they were last filled by getCallUrl
	 * and getCallParameters, and passes trackedInfo where runCall passes "null". The reply is only
	 * logged, never parsed or returned.
	 */
	public void recoverCall()
	throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException{
		String response = runPostCall(url, parameters, 
				getCallId().getId().getIdDescription(), "null", trackedInfo, 
				Welvirix_GetCall.Format.JSON);
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_PostVoteCall.class.toString(), "Returns: " + response);
	}
}
