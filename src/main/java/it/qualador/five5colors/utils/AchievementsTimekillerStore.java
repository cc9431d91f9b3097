package it.qualador.five5colors.utils;

/**
 * Time killer achievements: kept with Gson under the pref ACHIEVEMENTS.
 */
public class AchievementsTimekillerStore {
	private boolean playFreak;
	private int playFreakVal;
	// games in a row at 250000 points or more
	private int grandMaster;
	private long punteggioMedioFluke;
	private int partiteFluke;
	public boolean getPlayFreak() {
		return playFreak;
	}
	public void setPlayFreak(boolean playFreak) {
		this.playFreak = playFreak;
	}
	public int getPlayFreakVal() {
		return playFreakVal;
	}
	public void setPlayFreakVal(int playFreakVal) {
		this.playFreakVal = playFreakVal;
	}
	public int getGrandMaster() {
		return grandMaster;
	}
	public void incrementaGrandMaster() {
		grandMaster++;
	}
	public void azzeraGrandMaster() {
		grandMaster = 0;
	}
	public long getPunteggioMedioFluke() {
		return punteggioMedioFluke;
	}
	/**
	 * Adds a time killer game's score to the average.
	 */
	public void aggiornaPunteggioMedioFluke(long punteggio) {
		partiteFluke++;
		punteggioMedioFluke = (punteggioMedioFluke * (partiteFluke - 1) + punteggio) / partiteFluke;
	}
	/**
	 * Clears only the play freak flag.
	 */
	public void reset(){
		playFreak = false;
	}
}
