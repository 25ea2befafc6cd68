/*
 * Pairs each API call constant with a fixed text id, and wraps one constant in an object whose
 * toString yields that text. A caller either picks a constant or takes the unknown-call default,
 * and getIdFromString maps text back to a constant.
 */
package com.welvirix.objectsIdentifier;

/**
 * Stores the info about the Welvirix API Call type 
 * 
 *
 */
public class Welvirix_APICallsIdentifier {
	
	public enum APICalls {
		// post
		GPCPOSTSCORE("POST_SCORE"),
		GPCPOSTVOTE("POST_VOTE"),
		GPCPOSTPOSITION("POST_POSITION"),
		GPCPOSTSESSIONSTART("SESSION_START"),
		GPCPOSTSESSIONEND("SESSION_END"),
		GPCPOSTUSEREVENT("USER_EVENT"),
		GPCPOSTFIRSTSESSIONSTART("FIRST_SESSION_START"),
		GPCPOSTLOCATIONENABLED("LOCATION_ENABLED"),
		GPCPOSTLOCATIONDISABLED("LOCATION_DISABLED"),
		GPCPOSTNICKNAME("POST_NICKNAME"),
		// get
		GPCGETUSERINFO("GET_USERINFO"),
		GPCGETINFO("GET_INFO"),
		GPCGETSTATUS("GET_STATUS"),
		GPCGETLEADERBOARDBYID("GET_LEADERBOARDBYID"),
		GPCGETNEARESTLEADERBOARDBYID("GET_NEARESTLEADERBOARDBYID"),
		GPCGETNEARESTVOTINGLEADERBOARDBYID("GET_NEARESTVOTINGLEADERBOARDBYID"),
		GPCGETHIERARCHYLEADERBOARDBYID("GET_HIERARCHYLEADERBOARDBYID"),
		GPCGETHIERARCHYVOTINGLEADERBOARDBYID("GET_HIERARCHYVOTINGLEADERBOARDBYID"),
		GPCGETUSERRANK("GET_RANK"),
		GPCGETVOTE("GET_VOTE"),
		// unkown
		GPCAPICALLUNKNOWN("UNKOWN_WELVIRIX_CALL");
		
		/**
		 * Text id returned by getIdDescription and matched exactly, case-sensitively, by
		 * getIdFromString.
		 */
		private String idText;
		
		private APICalls(String id) {
			this.idText = id;
		}
		
		public final String getIdDescription () {
    		return idText;
    	}
		
		/**
		 * An instance method, so it must be called on some constant, though which one does not
		 * affect the result. It scans values() in declaration order and returns the first constant
		 * whose text equals searchedText, or null when none does: "GET_RANK" gives GPCGETUSERRANK,
		 * but "get_rank" gives null.
		 */
		public final APICalls getIdFromString (String searchedText) {
    		APICalls idFound = null;
    		for (APICalls id : APICalls.values()) {
    			if (searchedText.compareTo(id.idText) == 0) {
    				idFound = id;
    				break;
    			}
    		}
    		return idFound;
    	}
	}
	
	/**
	 * Set only by a constructor and never changed afterwards.
	 */
	private APICalls id;
	
	/**
	 * With no argument the identifier is the unknown call, so toString gives
	 * "UNKOWN_WELVIRIX_CALL".
	 */
	public Welvirix_APICallsIdentifier() {
		id = APICalls.GPCAPICALLUNKNOWN;
	}
	
	public Welvirix_APICallsIdentifier(APICalls id) {
		this.id = id;
	}
	
	public APICalls getId() {
		return this.id;
	}
	
	@Override
	public String toString() {
		// Returns the text id, e.g. "POST_SCORE" for GPCPOSTSCORE.
		return this.id.getIdDescription();
	}

}
