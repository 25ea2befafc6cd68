/*
 * Holds a parsed vote behind getters only. The field initializers give the empty response, and
 * Welvirix_VoteResponseParser falls back to those same -1, false and empty values for absent
 * optional fields.
 */
package com.welvirix.service;

import org.json.JSONObject;

/**
 * A vote as the server knows it: the choice, whether it was the voter's first vote in the voting
 * leaderboard, the schema, voter and client ids, and the voting leaderboard's state. The empty
 * response has no choice, -1 ids and an empty leaderboard.
 */
public class Welvirix_VoteResponse {

	/**
	 * These initializers act only for the no-argument constructor; the full constructor overwrites
	 * all six fields, null values included.
	 */
	private String choice = "";
	private boolean firstCast;
	private int leaderboardSchema = -1;
	private int userId = -1;
	private int clientId = -1;
	private JSONObject leaderboardInfo = new JSONObject();

	public Welvirix_VoteResponse() {
	}

	/**
	 * leaderboardInfo is stored by reference and getLeaderboardInfo returns that same object, so a
	 * caller's edits show in this response.
	 */
	public Welvirix_VoteResponse(String choice, boolean firstCast, int leaderboardSchema, int userId,
			int clientId, JSONObject leaderboardInfo) {
		this.choice = choice;
		this.firstCast = firstCast;
		this.leaderboardSchema = leaderboardSchema;
		this.userId = userId;
		this.clientId = clientId;
		this.leaderboardInfo = leaderboardInfo;
	}

	public String getChoice() {
		return choice;
	}

	public boolean isFirstCast() {
		return firstCast;
	}

	public int getLeaderboardSchema() {
		return leaderboardSchema;
	}

	public int getUserId() {
		return userId;
	}

	public int getClientId() {
		return clientId;
	}

	public JSONObject getLeaderboardInfo() {
		return leaderboardInfo;
	}

	@Override
	public String toString() {
		// Example: choice A, first cast, schema 7, ids 3 and 9 and an empty leaderboard print as [
		// A | true | 7 | 3 | 9 | {} ].
		return "[ " + choice + " | " + firstCast + " | " + leaderboardSchema + " | " + userId + " | "
				+ clientId + " | " + leaderboardInfo + " ]";
	}
}
