// Stand-in for Google Play services (old API) LeaderboardScoreBuffer.
package com.google.android.gms.games.leaderboard;

import java.util.List;

public class LeaderboardScoreBuffer {
	private final List<LeaderboardScore> punteggi;

	public LeaderboardScoreBuffer(List<LeaderboardScore> punteggi) {
		this.punteggi = punteggi;
	}

	public LeaderboardScore get(int position) {
		return punteggi.get(position);
	}
}
