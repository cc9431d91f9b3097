/*
 * Plays the time-killer mode and the intro tutorial end to end, through the main menu, the game
 * activity and the end screen. It reuses PuzzleTest's setup and its static helpers for started
 * intents, idling, button presses and text reads. Achievements and leaderboard scores are read
 * back from the play_services preferences, with a sbloccato_ flag for each achievement and a
 * punteggio_ value for each leaderboard. Music state comes from MusicManager's static player map,
 * reached by reflection.
 */
package it.qualador.five5colors;

import static it.qualador.five5colors.PuzzleTest.aperta;
import static it.qualador.five5colors.PuzzleTest.gioco;
import static it.qualador.five5colors.PuzzleTest.idle;
import static it.qualador.five5colors.PuzzleTest.premi;
import static it.qualador.five5colors.PuzzleTest.testo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;

import com.facebook.LocalAccount;
import com.facebook.Session;
import com.google.android.gms.games.GamesClient;

import it.qualador.five5colors.utils.MusicManager;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Time killer and the intro tutorial from the main menu (a challenge round: PartitaActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ModalitaTest {

	private FiveColorsApplication app;

	@Before
	public void prepara() throws Exception {
		// Runs PuzzleTest's setup on a throwaway instance; the setup fills PuzzleTest's static app
		// field, which this class then shares.
		new PuzzleTest().prepara();
		app = PuzzleTest.app;
	}

	private boolean sbloccato(int achievement) {
		// The flag's key is built from the achievement's string value, not from its resource id.
		return app.getSharedPreferences("play_services", 0).getBoolean("sbloccato_" + app.getString(achievement), false);
	}

	/** The game's music player. */
	private static MediaPlayer musica() {
		// Takes key 1 of the player map as the music player. If the key is missing this returns
		// null, and the isPlaying checks would throw.
		return ((Map<Integer, MediaPlayer>) ReflectionHelpers.getStaticField(MusicManager.class, "players")).get(1);
	}

	@Test
	public void unaPartitaTimeKiller() {
		app.setGamesClient(new GamesClient(app));
		// Logs in a local account and grants publish permission, with idles to run the session
		// callbacks. The end screen's posted score is later read back from LocalAccount.scores.
		LocalAccount.setUser("1", "Ada Rossi", "Ada", "ada", "female");
		LocalAccount.login();
		idle();
		Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(null, Arrays.asList("publish_actions")));
		idle();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.am_timekiller).performClick();
		TutorialTimekillerActivity t = Robolectric.buildActivity(TutorialTimekillerActivity.class, aperta(TutorialTimekillerActivity.class)).setup().get();
		t.findViewById(R.id.at_ok_button).performClick();
		Intent avvio = aperta(CocosActivity.class);
		assertEquals(3, avvio.getIntExtra("modalita", 0));

		CocosActivity c = Robolectric.buildActivity(CocosActivity.class, avvio).setup().get();
		// Ending the game directly with these values records one played game in mode 3. It unlocks
		// the four level-2 achievements checked below and leaves immortal level 3 locked.
		c.fineGioco(6, 7, 7, 31, 250000, 12, 5);
		assertEquals(1, app.getSettings().getInt("partiteGiocate_3", 0));
		assertTrue(sbloccato(R.string.achievement_immortal_2));
		assertTrue(sbloccato(R.string.achievement_mr_perfect_2));
		assertTrue(sbloccato(R.string.achievement_slowly_2));
		assertTrue(sbloccato(R.string.achievement_smarter_timekiller));
		assertFalse(sbloccato(R.string.achievement_immortal_3));

		// The end screen is built from the intent the game started for result. It shows the score
		// and the move count, stores the leaderboard value, and posts the score.
		Intent fine = shadowOf(c).getNextStartedActivityForResult().intent;
		EndGameActivity e = Robolectric.buildActivity(EndGameActivity.class, fine).setup().get();
		idle();
		assertEquals("250000", testo(e, R.id.ed_tv_punteggio));
		assertTrue(testo(e, R.id.ed_tv_mosse).endsWith(" 12"));
		SharedPreferences play = app.getSharedPreferences("play_services", 0);
		assertEquals(250000, play.getLong("punteggio_" + app.getString(R.string.leaderboard_timekiller), 0));
		assertEquals("250000", LocalAccount.scores.get(0).getString("score"));
		assertTrue(sbloccato(R.string.achievement_endurance_2));
		// Next on the end screen finishes the game activity.
		premi(c, e, R.id.ed_next);
		assertTrue(c.isFinishing());
	}

	@Test
	public void notAFlukeSullaMediaDellePartite() {
		app.setGamesClient(new GamesClient(app));
		// The three scores sum to 880000, and 880000 / 3 gives the 293333 stored in the
		// ACHIEVEMENTS JSON. That average unlocks level 2 of the achievement but not level 3.
		for (long punti : new long[] { 280000, 290000, 310000 })
			PuzzleTest.fineGioco(Robolectric.buildActivity(CocosActivity.class, new Intent().putExtra("modalita", 3)).setup().get(), 10, 7, 0, punti);
		assertTrue(app.getSettings().getString("ACHIEVEMENTS", "").contains("\"punteggioMedioFluke\":293333"));
		assertTrue(sbloccato(R.string.achievement_not_a_fluke_2));
		assertFalse(sbloccato(R.string.achievement_not_a_fluke_3));
	}

	@Test
	public void ilTutorialAlPrimoAvvio() {
		// Removing the tutorial flag and the audio setting makes the next launch behave as a first
		// one: it starts the game in mode 4 and the music plays.
		app.getEditor().remove(MainActivity.MOSTRARE_TUTORIAL).remove("AUDIO_ABILITATO").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		Intent avvio = aperta(CocosActivity.class);
		assertEquals(4, avvio.getIntExtra("modalita", 0));
		// Each media source reports default info, so the shadow player can prepare and play the
		// music instead of failing.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
		ActivityController<CocosActivity> cc = Robolectric.buildActivity(CocosActivity.class, avvio).setup();
		CocosActivity c = cc.get();
		Bundle prima = gioco(c);
		assertTrue(musica().isPlaying());
		EndGameActivity e = PuzzleTest.fineGioco(c, 8, 8, 0, 300);
		assertFalse(app.getSettings().getBoolean(MainActivity.MOSTRARE_TUTORIAL, true));
		// Repeat returns result 4 and restarts the tutorial in the same game activity. The bundle
		// read by gioco is replaced by a new one that is still mode 4, and the activity is not
		// finishing.
		premi(c, e, R.id.ed_repeat);
		assertEquals(4, shadowOf(e).getResultCode());
		assertTrue(prima != gioco(c));
		assertEquals(4, gioco(c).getInt("modalita"));
		assertFalse(c.isFinishing());
		e = PuzzleTest.fineGioco(c, 8, 8, 0, 300);
		// Next returns result 2 and finishes the game activity. Pausing it then stops the music.
		premi(c, e, R.id.ed_next);
		assertEquals(2, shadowOf(e).getResultCode());
		assertTrue(c.isFinishing());
		cc.pause();
		assertFalse(musica().isPlaying());

		// The finished tutorial has cleared its flag, so a later launch starts no game activity at
		// all.
		Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			assertFalse(CocosActivity.class.getName().equals(i.getComponent().getClassName()));
	}
}
