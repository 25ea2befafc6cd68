/*
 * Holds the outcome of a nickname request. Availability is fixed at construction, while the
 * suggestion is a public field that callers may also set afterwards.
 */
package com.welvirix.service;

/**
 * The server's answer to a nickname change: whether the nickname was taken for the user, and if
 * not, the nickname the server suggests instead.
 */
public class Welvirix_NicknameResponse {

	private boolean nicknameAvailable;
	/**
	 * Starts as the empty string so readers get a non-null value when no suggestion is given,
	 * unless a constructor passes null.
	 */
	public String suggestedNickname = "";

	public Welvirix_NicknameResponse() {
		// With no argument, the nickname counts as not available.
		this(false);
	}

	public Welvirix_NicknameResponse(boolean nicknameAvailable) {
		this.nicknameAvailable = nicknameAvailable;
	}

	public Welvirix_NicknameResponse(boolean nicknameAvailable, String suggestedNickname) {
		this(nicknameAvailable);
		this.suggestedNickname = suggestedNickname;
	}

	public boolean isNicknameAvailable() {
		return nicknameAvailable;
	}
}
