// Stand-in for Google Play services (old API) GamesClient: keeps achievements and the player's best scores (preferences "play_services") for the one local player.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;

public class GamesClient extends GooglePlayServicesClient {
	private final Player giocatore = new Player("local");

	public GamesClient(Context context) {
		super(context);
	}

	public Player getCurrentPlayer() {
		return giocatore;
	}

	public Intent getAllLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	/** Kept as "sbloccato_" + id = true. */
	public void unlockAchievement(String id) {
		dati.edit().putBoolean("sbloccato_" + id, true).commit();
	}

	/** Kept as "passi_" + id, the steps so far. */
	public void incrementAchievement(String id, int numSteps) {
		dati.edit().putInt("passi_" + id, dati.getInt("passi_" + id, 0) + numSteps).commit();
	}

	/** Kept as "punteggio_" + leaderboardId, the best score. */
	public void submitScore(String leaderboardId, long score) {
		// Keeps only a higher score, whatever the leaderboard's sort order, though Play games can
		// rank lower scores as better.
		if (!dati.contains("punteggio_" + leaderboardId) || dati.getLong("punteggio_" + leaderboardId, 0) < score)
			dati.edit().putLong("punteggio_" + leaderboardId, score).commit();
	}

	/**
	 * span, leaderboardCollection, maxResults and forceReload are ignored: the buffer holds the
	 * local player's own score or nothing.
	 */
	public void loadPlayerCenteredScores(final OnLeaderboardScoresLoadedListener listener, String leaderboardId, int span,
			int leaderboardCollection, int maxResults, boolean forceReload) {
		final List<LeaderboardScore> punteggi = new ArrayList<LeaderboardScore>();
		if (dati.contains("punteggio_" + leaderboardId))
			punteggi.add(new LeaderboardScore(giocatore, dati.getLong("punteggio_" + leaderboardId, 0)));
		rispondi(new Runnable() {
			public void run() {
				listener.onLeaderboardScoresLoaded(0, new LeaderboardBuffer(), new LeaderboardScoreBuffer(punteggi));
			}
		});
	}
}
