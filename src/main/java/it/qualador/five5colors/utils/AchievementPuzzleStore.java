/*
 * Holds the ask-for-lives and donate-lives progress that AchievementPuzzleChecker serializes with
 * Gson: one flag per action, set true on each increment, plus its running count. reset clears only
 * the two flags and leaves both counts unchanged.
 */
package it.qualador.five5colors.utils;

public class AchievementPuzzleStore {
	private boolean ask4Lives;
	private int ask4LivesVal;
	private boolean donateLives;
	private int donateLivesVal;
	public boolean isAsk4Lives() {
		return ask4Lives;
	}
	public void setAsk4Lives(boolean ask4Lives) {
		this.ask4Lives = ask4Lives;
	}
	public int getAsk4LivesVal() {
		return ask4LivesVal;
	}
	public void setAsk4LivesVal(int ask4LivesVal) {
		this.ask4LivesVal = ask4LivesVal;
	}
	public boolean isDonateLives() {
		return donateLives;
	}
	public void setDonateLives(boolean donateLives) {
		this.donateLives = donateLives;
	}
	public int getDonateLivesVal() {
		return donateLivesVal;
	}
	public void setDonateLivesVal(int donateLivesVal) {
		this.donateLivesVal = donateLivesVal;
	}
	public void reset(){
		ask4Lives = false;
		donateLives = false;
	}
}
