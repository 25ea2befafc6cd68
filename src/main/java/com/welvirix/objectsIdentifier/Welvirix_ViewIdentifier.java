/*
 * Gives each view type a text id and an int value, 0 to 2 in declaration order, and wraps one type
 * in an object that defaults to the unknown view. getIdentifierFromValue maps an int back to its
 * type.
 */
package com.welvirix.objectsIdentifier;

/**
 * Stores the info about the Welvirix View type 
 * 
 *
 */
public class Welvirix_ViewIdentifier {

	public enum ViewIdentifier {
		
		GPCLEADERBOARDVIEW("LEADERBOARD_VIEW", 0),
		GPCVOTINGLEADERBOARDVIEW("VOTING_LEADERBOARD_VIEW", 1),
		GPCUNKNOWNVIEW("UNKNOWN_VIEW", 2);
		
		private String idText;
		private int idValue;
		
		private ViewIdentifier(String id, int value) {
			this.idText = id;
			this.idValue = value;
		}
		
		public final String getIdDescription () {
    		return idText;
    	}
		
		public final int getIdValue() {
			return idValue;
		}
		
		/**
		 * Linear search over values(): 1 returns GPCVOTINGLEADERBOARDVIEW, while any value outside
		 * 0 to 2, such as 3 or -1, returns null rather than GPCUNKNOWNVIEW.
		 */
		public static ViewIdentifier getIdentifierFromValue (int value) {
    		ViewIdentifier idFound = null;
    		for (ViewIdentifier id : ViewIdentifier.values()) {
    			if (value == id.getIdValue()) {
    				idFound = id;
    				break;
    			}
    		}
    		return idFound;
    	}
	}
	
	private ViewIdentifier id;
	
	public Welvirix_ViewIdentifier() {
		id = ViewIdentifier.GPCUNKNOWNVIEW;
	}
	
	public Welvirix_ViewIdentifier(ViewIdentifier id) {
		this.id = id;
	}
	
	public ViewIdentifier getId() {
		return this.id;
	}
	
	@Override
	public String toString() {
		return this.id.getIdDescription();
	}

}
