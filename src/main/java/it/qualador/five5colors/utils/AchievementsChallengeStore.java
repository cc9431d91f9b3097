/*
 * Keeps five challenge achievements, each as a boolean flag paired with an int counter, in a plain
 * bean that Gson writes and reads whole. The setters only store what they are given, and no method
 * ties a flag to its counter, so callers decide when a counter earns a flag. reset touches the
 * flags alone, so counters keep growing from one save to the next while the flags start over.
 */
package it.qualador.five5colors.utils;

/**
 * Challenge achievements since the last save (flags) and their counters; kept with Gson under
 * the pref ACHIEVEMENTS_CHALLENGE.
 */
public class AchievementsChallengeStore {
	/**
	 * Each flag is followed by its counter; when Gson reads JSON that lacks a field, that field
	 * keeps the Java default of false or 0.
	 */
	private boolean winStreak;
	/**
	 * No bounds are checked here: setWinStreakVal stores any int, negative values included.
	 */
	private int winStreakVal;
	private boolean undefeatedStreak;
	private int undefeatedStreakVal;
	private boolean facebookInvites;
	private int facebookInvitesVal;
	private boolean tieStreak;
	private int tieStreakVal;
	private boolean facebookMatches;
	private int facebookMatchesVal;
	public boolean isWinStreak() {
		return winStreak;
	}
	public void setWinStreak(boolean winStreak) {
		this.winStreak = winStreak;
	}
	public int getWinStreakVal() {
		return winStreakVal;
	}
	public void setWinStreakVal(int winStreakVal) {
		this.winStreakVal = winStreakVal;
	}
	public boolean isUndefeatedStreak() {
		return undefeatedStreak;
	}
	public void setUndefeatedStreak(boolean undefeatedStreak) {
		this.undefeatedStreak = undefeatedStreak;
	}
	public int getUndefeatedStreakVal() {
		return undefeatedStreakVal;
	}
	public void setUndefeatedStreakVal(int undefeatedStreakVal) {
		this.undefeatedStreakVal = undefeatedStreakVal;
	}
	public boolean isFacebookInvites() {
		return facebookInvites;
	}
	public void setFacebookInvites(boolean facebookInvites) {
		this.facebookInvites = facebookInvites;
	}
	public int getFacebookInvitesVal() {
		return facebookInvitesVal;
	}
	public void setFacebookInvitesVal(int facebookInvitesVal) {
		this.facebookInvitesVal = facebookInvitesVal;
	}
	public boolean isTieStreak() {
		return tieStreak;
	}
	public void setTieStreak(boolean tieStreak) {
		this.tieStreak = tieStreak;
	}
	public int getTieStreakVal() {
		return tieStreakVal;
	}
	public void setTieStreakVal(int tieStreakVal) {
		this.tieStreakVal = tieStreakVal;
	}
	public boolean isFacebookMatches() {
		return facebookMatches;
	}
	public void setFacebookMatches(boolean facebookMatches) {
		this.facebookMatches = facebookMatches;
	}
	public int getFacebookMatchesVal() {
		return facebookMatchesVal;
	}
	public void setFacebookMatchesVal(int facebookMatchesVal) {
		this.facebookMatchesVal = facebookMatchesVal;
	}
	/**
	 * Clears only the flags; the counters keep their values.
	 */
	public void reset(){
		winStreak = false;
		undefeatedStreak = false;
		facebookInvites = false;
		tieStreak = false;
		facebookMatches = false;
	}
}
