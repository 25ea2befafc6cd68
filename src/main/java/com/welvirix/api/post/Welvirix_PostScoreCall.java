package com.welvirix.api.post;

import android.location.Location;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_HostNotReachableException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.storedInfo.localPlayer.Welvirix_LocalPlayer;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.OpenUDID.OpenUDID_manager;

import org.json.JSONException;
import org.json.JSONObject;

public class Welvirix_PostScoreCall extends Welvirix_PostCall {

	public Welvirix_PostScoreCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTSCORE), null);
	}

	protected String getCallUrl() {
		url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcSCORETAG;
		return url;
	}

	/**
	 * Returns null when the consumer key or secret is missing. The player is named by uid when
	 * known, else by oudid; location keys go only with a known location.
	 */
	protected HashMap<String, String> getCallParameters(int score, int lsId) {
		String consumerKey = Welvirix_Constants.getConsumerKey();
		String consumerSecret = Welvirix_Constants.getConsumerSecret();
		if (consumerKey == null || consumerSecret == null) {
			return null;
		}
		Location location = Welvirix_ListenerManager.getLastKnownLocation();
		Welvirix_LocalPlayer lp = Welvirix_Constants.getLocalPlayer();
		int playerId = (lp != null) ? lp.getId().intValue() : -1;
		parameters.put(gpcCKEYPARAM, consumerKey);
		parameters.put(gpcCSECRETPARAM, consumerSecret);
		parameters.put(gpcLSIDPARAM, String.valueOf(lsId));
		parameters.put(gpcVALUEPARAM, String.valueOf(score));
		if (playerId != -1)
			parameters.put(gpcUIDPARAM, String.valueOf(playerId));
		else
			parameters.put(gpcOUDIDPARAM, OpenUDID_manager.getOpenUDID());
		if (location != null) {
			parameters.put(gpcLLPARAM, location.getLatitude() + "," + location.getLongitude());
			parameters.put(gpcHACCPARAM, String.valueOf(location.getAccuracy()));
			parameters.put(gpcSPEEDPARAM, String.valueOf(location.getSpeed()));
		}
		return parameters;
	}

	/**
	 * Without credentials no request is made and the empty response is returned.
	 */
	public Welvirix_ScoreResponse runCall(int score, int lsId)
			throws Welvirix_HostNotReachableException, Welvirix_ResponseFormatingErrorException {
		HashMap<String, String> params = getCallParameters(score, lsId);
		if (params == null)
			return new Welvirix_ScoreResponse();
		String response = runPostCall(getCallUrl(), params, getCallId().getId().getIdDescription(),
				"null", "null", Welvirix_GetCall.Format.JSON);
		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_PostScoreCall.class.toString(), "Returns: " + response);
		try {
			JSONObject result = new JSONObject(response).getJSONObject("response");
			return new Welvirix_ScoreResponse(result.getInt("leaderboardId"), result.getBoolean("highscore"));
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException(
					"Error with post score response: " + e.getMessage(), e.getStackTrace());
		}
	}
}
