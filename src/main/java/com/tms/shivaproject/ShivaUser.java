package com.tms.shivaproject;

import java.util.List;

/**
 * The player as the game keeps them while it runs: the friends who play the game too.
 */
public class ShivaUser {

	private static ShivaUser instance = null;
	private List<String> inAppFriends;

	public static synchronized ShivaUser getInstance() {
		if (instance == null) {
			instance = new ShivaUser();
		}
		return instance;
	}

	public List<String> getInAppFriends() {
		return inAppFriends;
	}

	public void setInAppFriends(List<String> inAppFriends) {
		this.inAppFriends = inAppFriends;
	}
}
