/*
 * Requests the nearest leaderboard for an id. In JSON mode it returns what
 * Welvirix_RawLeaderboardParser makes of the body; otherwise it returns the raw HTML. The query
 * holds the consumer credentials, the id under lsid rather than lid, the optional local player id,
 * offset and max fixed at 0, and the last known location from Welvirix_ListenerManager. A
 * JSONException from parsing is rethrown as Welvirix_ResponseFormatingErrorException.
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
 * Description: gets Nearest leaderboard By id and returns it as raw HTML or as parsed JSON.
 */
public class Welvirix_GetNearestLeaderboardByIdCall extends Welvirix_GetCall{

	public Welvirix_GetNearestLeaderboardByIdCall(){
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETNEARESTLEADERBOARDBYID));
	}

	@Override
	protected String getCallUrl(){
		url = gpcAPITAG + "/leaderboards/leaderboard/nearest";
		return (url);
	}

	@Override
	protected HashMap<String, String> getCallParameters(int id, Format format){
		HashMap<String, String> hm = new HashMap<String, String>();
		Welvirix_LocalPlayer localPlayer = Welvirix_Constants.getLocalPlayer();
		// -1 marks that there is no player, and uid is added only when playerid differs from it.
		int playerid = -1;
		if (localPlayer != null)
			playerid = localPlayer.getId().intValue();
		hm.put("ckey", Welvirix_Constants.getConsumerKey());
		hm.put("csecret", Welvirix_Constants.getConsumerSecret());
		hm.put("format", format.toString());
		// The id goes out under lsid here, not the lid key that the plain and hierarchy
		// leaderboard calls use.
		hm.put("lsid", String.valueOf(id));
		if (playerid != -1)
			hm.put("uid", String.valueOf(playerid));
		hm.put("offset", "0");
		hm.put("max", "0");
		Location loc = Welvirix_ListenerManager.getLastKnownLocation();
		// The location keys are always present. With a fix they carry the real accuracy, the speed
		// and latitude,longitude, so 40.0 and -3.5 give 40.0,-3.5. Without a fix they carry -1, -1
		// and 0,0.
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
	public String runCall(int id, Format format) 
throws Welvirix_ResponseFormatingErrorException{
		try{
			String ret = runGetCall(getCallUrl(), getCallParameters(id, format), format);
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_GetNearestLeaderboardByIdCall.class.toString(), "Response: " + ret);
			// HTML returns the body untouched. Any constant other than HTML or JSON falls through
			// to the null return after the try block.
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
		return (null);
	}

}
