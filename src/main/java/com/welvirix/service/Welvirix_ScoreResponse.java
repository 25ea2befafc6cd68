/*
 * Immutable pair of values from a score reply; the no-argument form gives the state with nothing
 * posted.
 */
package com.welvirix.service;

/**
 * The server's answer to a posted score: the leaderboard it went to (-1 when none) and whether it
 * is a new high score of the player.
 */
public class Welvirix_ScoreResponse {

	private int leaderboardId;
	private boolean highScore;

	public Welvirix_ScoreResponse() {
		// -1 marks no leaderboard and false marks no high score.
		this(-1, false);
	}

	public Welvirix_ScoreResponse(int leaderboardId, boolean highScore) {
		this.leaderboardId = leaderboardId;
		this.highScore = highScore;
	}

	public int getLeaderboardId() {
		return leaderboardId;
	}

	public boolean isHighScore() {
		return highScore;
	}
}
