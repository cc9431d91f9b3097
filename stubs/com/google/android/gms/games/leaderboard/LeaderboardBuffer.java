// Stand-in for Google Play services (old API) LeaderboardBuffer (nothing of it is read).
package com.google.android.gms.games.leaderboard;

public class LeaderboardBuffer {
}
