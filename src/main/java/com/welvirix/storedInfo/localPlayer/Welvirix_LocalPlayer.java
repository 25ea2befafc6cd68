/*
 * Holds the local player's id, highscore array and nickname. They are restored from a JSON string
 * in the SDK's shared preferences, refreshed from the server through Welvirix_LocalPlayerUtils and
 * written back by storeData. The three fields are static, so every instance shares one player
 * state and each construction reloads it from storage. Welvirix_Constants.init builds one instance
 * and updates it from the server, and Welvirix_Constants.shutDown stores it.
 */
package com.welvirix.storedInfo.localPlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welvirix_LocalPlayer {
	/**
	 * Shared by all instances. UNKNOWN_VALUE, an empty array and UNKNOWN_PLAYER stand for a player
	 * with no stored or server data.
	 */
	private static Double id;
	private static JSONArray highscore;
	private static String nickname;
	
	private static double UNKNOWN_VALUE 		= -1;
	public static String UNKNOWN_PLAYER			= "unknown";
	public static String NULL_PLAYER			= "null";
	
	private static String gpcPLAYERDATATAG 		= "PLAYERDATAKEY";
	private static String gpcPLAYERDATAFILENOTEXIST		= "";
	
	private static String gpcPLAYERIDTAG		= "PlayerId";
	private static String gpcPLAYERHIGHSCORETAG	= "PlayerHighscore";
	private static String gpcPLAYERNICKNAMETAG	= "PlayerNickname";
	
	public Welvirix_LocalPlayer() {
		SharedPreferences sharedPref = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		if (sharedPref.contains(gpcPLAYERDATATAG))
			try {
				loadData();
			} catch (JSONException e) {
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_LocalPlayer.class.toString(), "Fail loading data --> "+e);
				
				// Any JSON failure while loading, such as a non-numeric id, resets all three
				// fields to the unknown defaults, even ones already loaded.
				id			= UNKNOWN_VALUE;
				highscore	= new JSONArray();
				nickname	= UNKNOWN_PLAYER;
			}
		else {
			id			= UNKNOWN_VALUE;
			highscore	= new JSONArray();
			nickname	= UNKNOWN_PLAYER;
		}
		
		// For a fresh player toString gives "[ -1.0 | unknown | [] ]", since the id is a boxed
		// double.
		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_LocalPlayer.class.toString(), "New local player data --> "+this.toString());
	}
	
	@Override
	public String toString() {
		return "[ "+id+" | "+nickname+" | "+highscore+" ]";
	}

	public void storeData() {
		SharedPreferences sharedPref = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		// The whole player is saved as one JSON object string under gpcPLAYERDATATAG, the key the
		// constructor checks for and loadData parses.
		JSONObject data = new JSONObject();
		
			try {
				data.put(gpcPLAYERIDTAG, id);
				data.put(gpcPLAYERHIGHSCORETAG, highscore);
				data.put(gpcPLAYERNICKNAMETAG, nickname);
				
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(gpcPLAYERDATATAG, data.toString());
				editor.commit();
				
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_LocalPlayer.class.toString(), "Data saved --> "+data.toString());
			} catch (JSONException e) {
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_LocalPlayer.class.toString(), "Fail saving data --> "+e);
			}
	}
	
	private static void loadData() throws JSONException {
		SharedPreferences sharedPref = Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		String data = checkStoredData(sharedPref);
		
		// When the stored string equals the default returned for a missing key, nothing is parsed
		// and the fields keep their current values.
		if (data.compareTo(gpcPLAYERDATAFILENOTEXIST) != 0) {
			JSONObject json = new JSONObject(data);
			
			if (json.has(gpcPLAYERIDTAG))
				id = json.getDouble(gpcPLAYERIDTAG);
			else
				id = UNKNOWN_VALUE;
			
			if (json.has(gpcPLAYERHIGHSCORETAG))
				highscore = json.getJSONArray(gpcPLAYERHIGHSCORETAG);
			else
				highscore = new JSONArray();
			
			if (json.has(gpcPLAYERNICKNAMETAG)) {
				nickname = json.getString(gpcPLAYERNICKNAMETAG);
				// A stored nickname equal to NULL_PLAYER is treated as no nickname and mapped to
				// UNKNOWN_PLAYER.
				if (nickname.compareTo(NULL_PLAYER) == 0)
					nickname = UNKNOWN_PLAYER;				
			} else {
				nickname = UNKNOWN_PLAYER;
			}
		}
		
		if (Welvirix_Constants.isDEBUG()) {
			Log.d(Welvirix_LocalPlayer.class.toString(), "Player data loaded --> [ "+id+" | "+nickname+" | "+highscore+" ]");
		}
	}
	
	public void updateFromServer() {
		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_LocalPlayer.class.toString(), "Local player data before server update --> "+this.toString());
		
		// The map is empty when the server call fails, so then no field changes. Each present key
		// overwrites only its own field, and its value must be a Double, a String or a JSONArray
		// respectively, or the cast throws.
		HashMap<String, Object> data = Welvirix_LocalPlayerUtils.getLocalPlayerServerData();
		if (data.containsKey(gpcPLAYERIDTAG))
			id = (Double) data.get(gpcPLAYERIDTAG);
		if (data.containsKey(gpcPLAYERNICKNAMETAG))
			nickname = (String) data.get(gpcPLAYERNICKNAMETAG);
		if (data.containsKey(gpcPLAYERHIGHSCORETAG))
			highscore = (JSONArray) data.get(gpcPLAYERHIGHSCORETAG);
		
		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_LocalPlayer.class.toString(), "Local player data after server update --> "+this.toString());
	}
	
	private static String checkStoredData(SharedPreferences sharedPref) {
		return sharedPref.getString(gpcPLAYERDATATAG, gpcPLAYERDATAFILENOTEXIST);
	}

	public Double getId() {
		return id;
	}

	public JSONArray getHighscore() {
		return highscore;
	}
	
	public void setHighscore(JSONArray playerHighscore) {
		Welvirix_LocalPlayer.highscore = playerHighscore;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		Welvirix_LocalPlayer.nickname = nickname;
	}
}
