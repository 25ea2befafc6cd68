package com.tms.shivaproject.coop;

/**
 * The player's side of the co-op tournament: the player's own progress (UserData), the part of it
 * not yet added to the server's total (UnUpdatedDataOfUser), and the whole game's progress as last
 * known (TournamentDataServer). Values are whole numbers kept as text.
 */
public class CoopUser {

	private static CoopUser instance = null;

	private String UserData = "0";
	private String UnUpdatedDataOfUser = "0";
	private String TournamentDataServer = "0";

	public static synchronized CoopUser getInstance() {
		if (instance == null) {
			instance = new CoopUser();
		}
		return instance;
	}

	public String getUserData() {
		return UserData;
	}

	public void setUserData(String userData) {
		UserData = userData;
	}

	public String getUnUpdatedDataOfUser() {
		return UnUpdatedDataOfUser;
	}

	public void setUnUpdatedDataOfUser(String unUpdatedDataOfUser) {
		UnUpdatedDataOfUser = unUpdatedDataOfUser;
	}

	public String getTournamentDataServer() {
		return TournamentDataServer;
	}

	public void setTournamentDataServer(String tournamentDataServer) {
		TournamentDataServer = tournamentDataServer;
	}
}
