/*
 * Decides which game achievements a finished round has earned and records each one in two ways:
 * through the application's Google Play Games client, and as a one-time story posted to the user's
 * Facebook feed by publishStoryOnMyFeed. Most check methods compare one value with fixed tiers.
 * They post the story for the highest tier reached while its settings flag is still true, then
 * clear that flag and unlock that tier plus every lower one. Play-count and grand-master progress
 * instead build up in the store taken from the application and are acted on by salvaTutto, which
 * also saves that store as JSON and then resets it. salvaTutto and each achievement check catch
 * and drop every exception, so a failure just ends that call early.
 */
package it.qualador.five5colors.utils;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.google.gson.Gson;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe che gestisce lo sblocco degli achivement
 * 
 */
public class AchievementTimeKillerChecker {

	/**
	 * Progress store taken from the application in the constructor. salvaTutto serializes and
	 * resets it, and the play-freak, grand-master and fluke logic reads or updates it.
	 */
	private AchievementsTimekillerStore achievements;

	/**
	 * Supplies the settings, the preferences editor, string resources and the games client that
	 * every method here uses.
	 */
	private FiveColorsApplication application;

	/**
	 * Facebook permission that a non-null session must hold before publishStoryOnMyFeed will post;
	 * it is checked with isSubsetOf.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");

	/**
	 * Base URL that a non-empty picture name is appended to, forming a story's image link. Being
	 * public, static and not final, it can be reassigned from outside, and that changes every
	 * later post.
	 */
	public static String SERVER_ACHIEVEMENTS = "http://game-server.example/achievements/";

	/**
	 * Costruttore
	 * 
	 * @param application
	 */
	public AchievementTimeKillerChecker(FiveColorsApplication application) {
		this.application = application;
		// The store reference is taken once here, so salvaTutto's reset and all the checks act on
		// the object the application returned at construction.
		this.achievements = application.getAchievementsTk();
	}

	/**
	 * Salva lo storage degli achivement nelle shared prefs
	 */
	public int salvaTutto() {

		// The store is written as JSON under ACHIEVEMENTS and committed before any check runs. The
		// saved copy therefore holds progress as it was before the reset at the end of this
		// method, and it is kept even if a check below throws.
		SharedPreferences.Editor edit = this.application.getEditor();
		// salvo lo store in json in ACHIEVEMENTS
		edit.putString("ACHIEVEMENTS", new Gson().toJson(this.achievements));
		// salvo
		edit.commit();

		// Counts only the grand-master unlocks made in this call and becomes the return value; the
		// play-freak steps add nothing to it.
		int notifiche = 0;

		try {

			// aggiorno google play games
			if (this.achievements.getPlayFreak()) {

				// The else-if chain posts at most one play-freak story per call: the highest
				// threshold the value reaches whose flag is still false. For example, with a value
				// of 120, playFreak100 true and playFreak50 false, the 1000 test fails on the
				// value, the 100 test fails on the flag, and the 50 story is posted.
				if (this.achievements.getPlayFreakVal() >= 1000 && !application.getSettings().getBoolean("playFreak1000", false)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_play_freak_1000),
							this.application
									.getString(R.string.ac_play_freak_1000_desc),
							this.application
									.getString(R.string.ac_play_freak_img_1000));
					// The play-freak flags default to false and become true once posted. This is
					// the reverse of the flags in the other checks, which default to true and are
					// set false after posting.
					application.putBoolean("playFreak1000", true);
				} else if (this.achievements.getPlayFreakVal() >= 100 && !application.getSettings().getBoolean("playFreak100", false)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_play_freak_100),
							this.application
									.getString(R.string.ac_play_freak_100_desc),
							this.application
									.getString(R.string.ac_play_freak_img_100));
					application.putBoolean("playFreak100", true);
				} else if (this.achievements.getPlayFreakVal() >= 50 && !application.getSettings().getBoolean("playFreak50", false)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_play_freak_50),
							this.application
									.getString(R.string.ac_play_freak_50_desc),
							this.application
									.getString(R.string.ac_play_freak_img_50));
					application.putBoolean("playFreak50", true);
				} else if (this.achievements.getPlayFreakVal() >= 10 && !application.getSettings().getBoolean("playFreak10", false)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_play_freak_10),
							this.application
									.getString(R.string.ac_play_freak_10_desc),
							this.application
									.getString(R.string.ac_play_freak_img_10));
					application.putBoolean("playFreak10", true);
				}

				// Each call made while the play-freak marker is set adds one step to all four
				// incremental play achievements. The step is always 1, whatever playFreakVal
				// holds.
				this.application
						.getGamesClient()
						.incrementAchievement(
								this.application
										.getString(R.string.achievement_play_10),
								1);
				this.application
						.getGamesClient()
						.incrementAchievement(
								this.application
										.getString(R.string.achievement_play_50),
								1);
				this.application
						.getGamesClient()
						.incrementAchievement(
								this.application
										.getString(R.string.achievement_play_100),
								1);
				this.application
						.getGamesClient()
						.incrementAchievement(
								this.application
										.getString(R.string.achievement_play_1000),
								1);

			}

			// A grand-master value of 1 or 2 unlocks nothing. Values of 3 to 4 unlock tier 1, 5 to
			// 9 unlock tiers 1 and 2, and 10 or more unlock all three; only the highest tier's
			// story is considered for posting.
			if (this.achievements.getGrandMaster() != 0) {
				if (this.achievements.getGrandMaster() >= 10) {

					// The flag key is the tier's own name string and defaults to true. The story
					// goes out the first time the tier is reached and is skipped once that key
					// reads false.
					if (this.application.getSettings().getBoolean(
							application.getString(R.string.ac_grand_master_3),
							true)) {

						this.publishStoryOnMyFeed(
								this.application
										.getString(R.string.ac_grand_master_3),
								this.application
										.getString(R.string.ac_grand_master_3_desc),
								this.application
										.getString(R.string.ac_grand_master_img_3));
						this.application
								.putBoolean(
										application
												.getString(R.string.ac_grand_master_3),
										false);
					}

					// The top tier unlocks all three grand-master achievements, so a value that
					// jumps straight to 10 still unlocks tiers 1 and 2.
					this.application
							.getGamesClient()
							.unlockAchievement(
									application
											.getString(R.string.achievement_grand_master_3));
					this.application
							.getGamesClient()
							.unlockAchievement(
									application
											.getString(R.string.achievement_grand_master_2));
					this.application
							.getGamesClient()
							.unlockAchievement(
									application
											.getString(R.string.achievement_grand_master_1));

					// The count is added on every call that reaches this tier, even if these
					// achievements were unlocked before. A value of 10 or more yields 3 each time.
					notifiche += 3;

				} else if (this.achievements.getGrandMaster() >= 5) {
					if (this.application.getSettings().getBoolean(
							application.getString(R.string.ac_grand_master_2),
							true)) {

						this.publishStoryOnMyFeed(
								this.application
										.getString(R.string.ac_grand_master_2),
								this.application
										.getString(R.string.ac_grand_master_2_desc),
								this.application
										.getString(R.string.ac_grand_master_img_2));

						this.application
								.putBoolean(
										application
												.getString(R.string.ac_grand_master_2),
										false);
					}
					this.application
							.getGamesClient()
							.unlockAchievement(
									application
											.getString(R.string.achievement_grand_master_2));
					this.application
							.getGamesClient()
							.unlockAchievement(
									application
											.getString(R.string.achievement_grand_master_1));

					notifiche += 2;

				} else if (this.achievements.getGrandMaster() >= 3) {
					if (this.application.getSettings().getBoolean(
							application.getString(R.string.ac_grand_master_1),
							true)) {

						this.publishStoryOnMyFeed(
								this.application
										.getString(R.string.ac_grand_master_1),
								this.application
										.getString(R.string.ac_grand_master_1_desc),
								this.application
										.getString(R.string.ac_grand_master_img_1));

						this.application
								.putBoolean(
										application
												.getString(R.string.ac_grand_master_1),
										false);
					}
					this.application
							.getGamesClient()
							.unlockAchievement(
									application
											.getString(R.string.achievement_grand_master_1));

					notifiche += 1;

				}
			}

			// Reached only when nothing above threw; after an exception the store keeps its values
			// for the next call.
			this.achievements.reset();

		} catch (Exception e) {
			// non gestito
		}

		return notifiche;

	}

	/**
	 * Raises the stored play counter by one and sets the play-freak marker that salvaTutto checks
	 * before reporting play progress. It reads settings and the editor through the passed
	 * application, not the field.
	 */
	public void incrementaPlayFreak(FiveColorsApplication application) {

		this.achievements.setPlayFreak(true);
		// The new value is the stored playFreak integer plus one, with a default of 0. A first
		// call gives 1, and a stored 9 gives 10, which is enough for the 10-play story in
		// salvaTutto.
		this.achievements
				.setPlayFreakVal(application.getSettings().getInt("playFreak", 0) + 1);
		
		// The value is written back under the same playFreak key it was read from, so successive
		// calls keep counting up.
		application.getEditor().putInt("playFreak", this.achievements.getPlayFreakVal());
		application.getEditor().commit();		
	}

	/**
	 * Controllo se fare grand master
	 * 
	 * @param punteggio
	 */
	public void grandMaster(long punteggio) {

		try {
			// A score of at least 250000 calls incrementaGrandMaster on the store and any lower
			// score calls azzeraGrandMaster. salvaTutto later picks grand-master tiers from
			// getGrandMaster at 3, 5 and 10.
			if (punteggio >= 250000) {
				// ho superato 250000
				this.achievements.incrementaGrandMaster();
			} else {
				this.achievements.azzeraGrandMaster();
			}
		} catch (Exception e) {
			// non gestito
		}

	}

	// vari check

	public void perfectHit(long punteggio) {

		try {
			// Only positive multiples of 100 qualify: 12300 passes, while 12350 and 0 do not. The
			// story is posted once, but the unlock and the two increments run on every qualifying
			// score.
			if (punteggio > 0 && punteggio % 100 == 0) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_perfect_hit_1), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_perfect_hit_1),
							this.application
									.getString(R.string.ac_perfect_hit_1_desc),
							this.application
									.getString(R.string.ac_perfect_hit_img1));
					this.application.putBoolean(
							application.getString(R.string.ac_perfect_hit_1),
							false);
				}

				this.application.getGamesClient().unlockAchievement(
						application.getString(R.string.achievement_perfecthit_1));
				// Each qualifying score adds one step to both incremental perfect-hit
				// achievements, while the first perfect-hit achievement is unlocked outright.
				this.application
						.getGamesClient()
						.incrementAchievement(
								application
										.getString(R.string.achievement_perfecthit_2),
								1);
				this.application
						.getGamesClient()
						.incrementAchievement(
								application
										.getString(R.string.achievement_perfecthit_3),
								1);
			}
		} catch (Exception e) {
			// non gestito
		}

	}

	/**
	 * Has no condition of its own, so the caller decides when this is earned. Every call unlocks
	 * the achievement again, while the story is sent only while its flag is true.
	 */
	public void smarter() {

		try {
			// The one-time flag is keyed by the achievement_smarter_timekiller string, the same
			// one passed to unlockAchievement below, rather than by an ac_ name string as in the
			// other checks.
			if (this.application
					.getSettings()
					.getBoolean(
							application
									.getString(R.string.achievement_smarter_timekiller),
							true)) {
				this.publishStoryOnMyFeed(
						this.application
								.getString(R.string.ac_smarter_timekiller),
						this.application
								.getString(R.string.ac_smarter_timekiller_desc),
						this.application
								.getString(R.string.ac_smarter_timekiller_img));
				this.application
						.putBoolean(
								application
										.getString(R.string.achievement_smarter_timekiller),
								false);
			}

			this.application.getGamesClient().unlockAchievement(
					application
							.getString(R.string.achievement_smarter_timekiller));

		} catch (Exception e) {
			// non gestito
		}

	}

	public void notAFluke() {

		try {
			// The average from getPunteggioMedioFluke selects one branch, which posts only its own
			// tier's story and unlocks its tier and every lower one. With 280000 the middle branch
			// runs: it unlocks tiers 1 and 2 and posts the tier-2 story, while the tier-1 flag is
			// not looked at.
			if (this.achievements.getPunteggioMedioFluke() >= 300000) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_not_a_fluke_3), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_not_a_fluke_3),
							this.application
									.getString(R.string.ac_not_a_fluke_3_desc),
							this.application
									.getString(R.string.ac_not_a_fluke_img_3));

					this.application
							.putBoolean(
									application
											.getString(R.string.ac_not_a_fluke_3),
									false);
				}
				// The story and its flag are handled before the unlocks. An exception from the
				// games client therefore skips the remaining unlocks, but the story has already
				// been sent off and its flag cleared.
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_not_a_fluke_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_not_a_fluke_2));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_not_a_fluke_3));
			} else if (this.achievements.getPunteggioMedioFluke() >= 270000) {
				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_not_a_fluke_2), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_not_a_fluke_2),
							this.application
									.getString(R.string.ac_not_a_fluke_2_desc),
							this.application
									.getString(R.string.ac_not_a_fluke_img_2));

					this.application
							.putBoolean(
									application
											.getString(R.string.ac_not_a_fluke_2),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_not_a_fluke_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_not_a_fluke_2));
			} else if (this.achievements.getPunteggioMedioFluke() >= 250000) {
				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_not_a_fluke_1), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_not_a_fluke_1),
							this.application
									.getString(R.string.ac_not_a_fluke_1_desc),
							this.application
									.getString(R.string.ac_not_a_fluke_img_1));

					this.application
							.putBoolean(
									application
											.getString(R.string.ac_not_a_fluke_1),
									false);
				}
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_not_a_fluke_1));
			}
		} catch (Exception e) {
			// non gestito
		}

	}

	public void endurance(int roundNumber) {

		try {
			// Round counts map to tiers at 5, 10, 15 and 20. For example, 12 rounds unlock
			// endurance 1 and 2 and post only the tier-2 story, while 4 rounds do nothing.
			if (roundNumber >= 20) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_endurance_4), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_endurance_4),
							this.application
									.getString(R.string.ac_endurance_4_desc),
							this.application
									.getString(R.string.ac_endurance_img4));

					this.application
							.putBoolean(
									application
											.getString(R.string.ac_endurance_4),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_endurance_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_endurance_2));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_endurance_3));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_endurance_4));
			} else if (roundNumber >= 15) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_endurance_3), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_endurance_3),
							this.application
									.getString(R.string.ac_endurance_3_desc),
							this.application
									.getString(R.string.ac_endurance_img3));
					this.application
							.putBoolean(
									application
											.getString(R.string.ac_endurance_3),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_endurance_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_endurance_2));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_endurance_3));
			} else if (roundNumber >= 10) {
				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_endurance_2), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_endurance_2),
							this.application
									.getString(R.string.ac_endurance_2_desc),
							this.application
									.getString(R.string.ac_endurance_img2));

					this.application
							.putBoolean(
									application
											.getString(R.string.ac_endurance_2),
									false);
				}
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_endurance_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_endurance_2));
			} else if (roundNumber >= 5) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_endurance_1), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_endurance_1),
							this.application
									.getString(R.string.ac_endurance_1_desc),
							this.application
									.getString(R.string.ac_endurance_img1));
					this.application
							.putBoolean(
									application
											.getString(R.string.ac_endurance_1),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_endurance_1));
			}
		} catch (Exception e) {
			// non gestito
		}

	}

	/**
	 * Mr perfect
	 * 
	 * @param roundConsecutivi
	 *            Numero dei round perfetti consecutivi
	 */
	public void unlockMrPerfect(int roundConsecutivi) {

		try {

			// Consecutive perfect rounds map to tiers at 3, 5 and 7. Six rounds unlock tiers 1 and
			// 2 and post only the tier-2 story.
			if (roundConsecutivi >= 7) {
				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_mr_perfect_3), true)) {

					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_mr_perfect_3),
							this.application
									.getString(R.string.ac_mr_perfect_3_desc),
							this.application
									.getString(R.string.ac_mr_perfect_img3));

					this.application
							.putBoolean(
									application
											.getString(R.string.ac_mr_perfect_3),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_mr_perfect_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_mr_perfect_2));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_mr_perfect_3));

			} else if (roundConsecutivi >= 5) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_mr_perfect_2), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_mr_perfect_2),
							this.application
									.getString(R.string.ac_mr_perfect_2_desc),
							this.application
									.getString(R.string.ac_mr_perfect_img2));

					this.application
							.putBoolean(
									application
											.getString(R.string.ac_mr_perfect_2),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_mr_perfect_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_mr_perfect_2));
			} else if (roundConsecutivi >= 3) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_mr_perfect_1), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_mr_perfect_1),
							this.application
									.getString(R.string.ac_mr_perfect_1_desc),
							this.application
									.getString(R.string.ac_mr_perfect_img1));
					
					this.application
							.putBoolean(
									application
											.getString(R.string.ac_mr_perfect_1),
									false);
				}
				
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_mr_perfect_1));
			}
		} catch (Exception e) {
			// non gestito
		}

	}

	/**
	 * CHARTSMAN
	 * 
	 * @param punti
	 */
	public void unlockChartsMan(long punti) {

		try {

			// Points map to tiers at 500000, 600000 and 700000. A score of 650000 unlocks tiers 1
			// and 2, while 499999 unlocks nothing.
			if (punti >= 700000) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_chartsman_3), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_chartsman_3),
							this.application
									.getString(R.string.ac_chartsman_3_desc),
							this.application
									.getString(R.string.ac_chartsman_img3));
					this.application
							.putBoolean(
									application
											.getString(R.string.ac_chartsman_3),
									false);
				}
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_chartsman_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_chartsman_2));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_chartsman_3));

			} else if (punti >= 600000) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_chartsman_2), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_chartsman_2),
							this.application
									.getString(R.string.ac_chartsman_2_desc),
							this.application
									.getString(R.string.ac_chartsman_img2));

					this.application
							.putBoolean(
									application
											.getString(R.string.ac_chartsman_2),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_chartsman_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_chartsman_2));

			} else if (punti >= 500000) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_chartsman_1), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_chartsman_1),
							this.application
									.getString(R.string.ac_chartsman_1_desc),
							this.application
									.getString(R.string.ac_chartsman_img1));
					this.application
							.putBoolean(
									application
											.getString(R.string.ac_chartsman_1),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_chartsman_1));
			}
		} catch (Exception e) {
			// non gestito
		}

	}

	/**
	 * IMMORTAL
	 * 
	 * @param seconds
	 *            secondi
	 */
	public void unlockImmortal(int seconds) {

		try {

			// Seconds map to tiers at 20, 30 and 40. Thirty-five seconds unlock tiers 1 and 2 and
			// post the tier-2 story.
			if (seconds >= 40) {
				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_immortal_3), true)) {

					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_immortal_3),
							this.application
									.getString(R.string.ac_immortal_3_desc),
							this.application
									.getString(R.string.ac_immortal_img3));

					this.application
							.putBoolean(
									application
											.getString(R.string.ac_immortal_3),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_immortal_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_immortal_2));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_immortal_3));

			} else if (seconds >= 30) {
				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_immortal_2), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_immortal_2),
							this.application
									.getString(R.string.ac_immortal_2_desc),
							this.application
									.getString(R.string.ac_immortal_img2));
					this.application
							.putBoolean(
									application
											.getString(R.string.ac_immortal_2),
									false);
				}
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_immortal_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_immortal_2));

			} else if (seconds >= 20) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_immortal_1), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_immortal_1),
							this.application
									.getString(R.string.ac_immortal_1_desc),
							this.application
									.getString(R.string.ac_immortal_img1));
					this.application
							.putBoolean(
									application
											.getString(R.string.ac_immortal_1),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_immortal_1));
			}
		} catch (Exception e) {
			// non gestito
		}

	}

	/**
	 * SBLOCCO L'ACHIEVEMENT QUALORA IL PUNTEGGIO SIA PRIMO
	 * 
	 * @param punteggio
	 *            punteggio
	 */
	public void prime(long punteggio) {

		try {
			// A prime score such as 97 unlocks the single prime achievement on every call, and the
			// story goes out only while the ac_prime flag is true. A score of 91, which is 7 times
			// 13, does nothing.
			if (this.isPrime(punteggio)) {

				if (this.application.getSettings().getBoolean(
						application.getString(R.string.ac_prime), true)) {
					this.publishStoryOnMyFeed(
							this.application.getString(R.string.ac_prime),
							this.application.getString(R.string.ac_prime_desc),
							this.application.getString(R.string.ac_prime_img));
					this.application.putBoolean(
							application.getString(R.string.ac_prime), false);
				}

				this.application.getGamesClient().unlockAchievement(
						application.getString(R.string.achievement_prime));
			}
		} catch (Exception e) {
			// non gestito
		}

	}

	/**
	 * SLOWLY BUT SURELY
	 * 
	 * @param stelline
	 *            Stelline ottenute in un giro
	 */
	public void slowlyButSurely(int stelline) {

		try {

			// Stars gained in one round map to tiers at 4, 7 and 10. Eight stars unlock tiers 1
			// and 2 and post the tier-2 story.
			if (stelline >= 10) {

				if (application.getSettings().getBoolean(
						application.getString(R.string.ac_slowly_3), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_slowly_3),
							this.application
									.getString(R.string.ac_slowly_3_desc),
							this.application
									.getString(R.string.ac_slowly_img3));
					this.application
							.putBoolean(
									application
											.getString(R.string.ac_slowly_3),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_slowly_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_slowly_2));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_slowly_3));

			} else if (stelline >= 7) {

				if (application.getSettings().getBoolean(
						application.getString(R.string.ac_slowly_2), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_slowly_2),
							this.application
									.getString(R.string.ac_slowly_2_desc),
							this.application
									.getString(R.string.ac_slowly_img2));
					this.application
							.putBoolean(
									application
											.getString(R.string.ac_slowly_2),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_slowly_1));
				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_slowly_2));

			} else if (stelline >= 4) {

				if (application.getSettings().getBoolean(
						application.getString(R.string.ac_slowly_1), true)) {
					this.publishStoryOnMyFeed(
							this.application
									.getString(R.string.ac_slowly_1),
							this.application
									.getString(R.string.ac_slowly_1_desc),
							this.application
									.getString(R.string.ac_slowly_img1));
					this.application
							.putBoolean(
									application
											.getString(R.string.ac_slowly_1),
									false);
				}

				this.application
						.getGamesClient()
						.unlockAchievement(
								application
										.getString(R.string.achievement_slowly_1));
			}
		} catch (Exception e) {
			// non gestito
		}

	}

	// util

	/**
	 * Check se è numero primo
	 * 
	 * @param n
	 */
	boolean isPrime(long n) {
		// Values below 2, negatives included, are not prime.
		if (n < 2)
			return false;
		// Even inputs are settled before the loop runs: only 2 is prime.
		if (n % 2 == 0)
			return n == 2;
		// Trial division by odd numbers from 3 while i squared is at most n. For 91 the loop tries
		// 3 and 5, then finds that 7 divides it and returns false. For 97 it tries 3, 5, 7 and 9,
		// stops at 11 because 121 exceeds 97, and returns true.
		for (int i = 3; i * i <= n; i += 2) {
			if (n % i == 0)
				return false;
		}
		return true;
	}

	/**
	 * Pubblico la storia di quando ho sbloccato un achievement
	 * 
	 * @param nome
	 * @param description
	 * @param picture
	 */
	public void publishStoryOnMyFeed(String nome, String description,
			String picture) {
		// The active session may be null. In that case the permission check is skipped and the
		// request below is still built with that null session.
		Session session = Session.getActiveSession();

		String pictureUrl;

		// cerco l'immagine da caricare
		if (picture.length() == 0) {
			// An empty picture name falls back to this fixed icon. Otherwise the name is appended
			// to SERVER_ACHIEVEMENTS, so a name of x.png gives the base URL followed by x.png.
			pictureUrl = "http://game-server.example/icona.png";
		} else {
			pictureUrl = SERVER_ACHIEVEMENTS + picture;
		}

		if (session != null) {

			// Check for publish permissions
			List<String> permissions = session.getPermissions();
			// A session lacking publish_actions ends the method without posting. The return value
			// gives no sign of this, so callers still set their one-time flag to false and that
			// story is not tried again.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				return;
			}
		}

		// Feed-post fields: name holds the ac_achievement_sbloccato text shared by all stories,
		// caption the achievement name, description its description, link the fb_link resource,
		// and picture the URL chosen above.
		Bundle postParams = new Bundle();

		postParams.putString(
				"name",
				this.application
						.getString(R.string.ac_achievement_sbloccato));
		postParams.putString("caption", nome);
		postParams.putString("description", description);
		postParams.putString("link",
				this.application.getString(R.string.fb_link));
		postParams.putString("picture", pictureUrl);

		// The callback reads the new post's id and the response error but keeps neither. A
		// JSONException for a missing id and a NullPointerException for a response without a graph
		// object are both caught, so the outcome of the post changes nothing here.
		Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {

				try {
					JSONObject graphResponse = response.getGraphObject()
							.getInnerJSONObject();
					try {
						graphResponse.getString("id");
					} catch (JSONException e) {
						// id assente nella risposta
					}

					response.getError();
				} catch (NullPointerException e) {
					// risposta senza graph object
				}

			}
		};

		// Targets the current user's own feed, me/feed, with an HTTP POST.
		Request request = new Request(session, "me/feed", postParams,
				HttpMethod.POST, callback);

		RequestAsyncTask task = new RequestAsyncTask(request);
		// Runs the request as an AsyncTask, so this method returns before the post completes, and
		// callers update their flags without waiting for the result.
		task.execute();

	}

	/**
	 * Returns true when every element of subset appears in superset, and also when subset is
	 * empty. With PERMISSIONS it reduces to asking whether the session's list contains
	 * publish_actions.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

}
