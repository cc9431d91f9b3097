/*
 * Tests the lives count with Robolectric, reusing PuzzleTest's setup and helpers. Each test seeds
 * "numero_vite" in the app's preferences, then builds activities and checks the number on screen,
 * the stored value, the static PuzzleActivity.numeroVite and the alarm in the shadow AlarmManager.
 * The refill is driven by calling LivesReceiver.onReceive directly with the intent the alarm would
 * send, so no real time has to pass.
 */
package it.qualador.five5colors;

import static it.qualador.five5colors.PuzzleTest.fineGioco;
import static it.qualador.five5colors.PuzzleTest.idle;
import static it.qualador.five5colors.PuzzleTest.livello;
import static it.qualador.five5colors.PuzzleTest.testo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.facebook.LocalAccount;
import com.google.android.gms.games.GamesClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Lives: the lives screen, the refill alarm and LivesReceiver, asking friends; lives stay within 0..5.
 */
@RunWith(RobolectricTestRunner.class)
public class ViteTest {

	private FiveColorsApplication app;

	@Before
	public void prepara() throws Exception {
		// PuzzleTest's own preparation runs first and leaves its static app ready; reading app
		// after it gives these tests the same prepared application.
		new PuzzleTest().prepara();
		app = PuzzleTest.app;
	}

	@Test
	public void viteTimerRicaricaENotifica() {
		// Starting from 3, below the maximum of 5, makes the screen show a countdown and schedule
		// the refill alarm.
		app.getEditor().putInt("numero_vite", 3).commit();
		LivesActivity l = Robolectric.buildActivity(LivesActivity.class).setup().get();
		assertEquals("3", testo(l, R.id.av_numero_vite));
		assertEquals(View.VISIBLE, l.findViewById(R.id.av_linear_quadrato).getVisibility());
		// Idling the main looper for 1.2 s lets the countdown tick, so a wait of about five
		// minutes now reads 04:5x.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertTrue(testo(l, R.id.av_timer), testo(l, R.id.av_timer).startsWith("04:5"));
		ShadowAlarmManager allarmi = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The alarm's pending intent is unwrapped to the intent it would fire, so the test can
		// deliver that same intent by hand.
		Intent sveglia = shadowOf(allarmi.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(LivesReceiver.class.getName(), sveglia.getComponent().getClassName());

		// The puzzle screen is built before any delivery so its lives view is there to show the
		// new count.
		PuzzleActivity p = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One delivery raises 3 to 4, and no notification is posted yet.
		new LivesReceiver().onReceive(app, sveglia);
		assertEquals("4", testo(p, R.id.ap_numero_vite));
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		// The next delivery raises 4 to 5 and the one after finds 5 already, so both the stored
		// value and the static field must stay at 5, not 6.
		new LivesReceiver().onReceive(app, sveglia);
		new LivesReceiver().onReceive(app, sveglia);
		assertEquals(5, app.getSettings().getInt("numero_vite", 0));
		assertEquals(5, PuzzleActivity.numeroVite);
		// Reaching 5 posts a notification whose tap opens MainActivity with the lives achievement
		// flag set.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		Intent apre = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), apre.getComponent().getClassName());
		assertTrue(apre.getBooleanExtra(LivesReceiver.DAI_ACHIEVEMENT_VITE, false));
		// the refill stops at 5; a life lost later starts it again
		assertNull(allarmi.getNextScheduledAlarm());
		// Starting the lives service again puts a new alarm in place.
		app.startServizioVite();
		assertNotNull(allarmi.getNextScheduledAlarm());

		// at 5 the screen shows no countdown
		l = Robolectric.buildActivity(LivesActivity.class).setup().get();
		// With a full count the countdown block is hidden, not just left blank.
		assertEquals(View.GONE, l.findViewById(R.id.av_linear_quadrato).getVisibility());
	}

	@Test
	public void chiedereViteAgliAmici() {
		// With no account logged in, asking friends ends the screen with result code 301.
		LivesActivity l = Robolectric.buildActivity(LivesActivity.class).setup().get();
		l.findViewById(R.id.av_chiedi_su_fb).performClick();
		assertEquals(301, shadowOf(l).getResultCode());
		assertTrue(l.isFinishing());

		// One user and one friend who has the app are set up, then the login opens the session;
		// idle lets the queued work finish.
		LocalAccount.setUser("1", "Ada Rossi", "Ada", "ada", "female");
		LocalAccount.addFriend("2", "Bea Verdi", "bea", true);
		LocalAccount.login();
		idle();
		app.setGamesClient(new GamesClient(app));
		l = Robolectric.buildActivity(LivesActivity.class).setup().get();
		// Now the click sends one app request, keeps the screen open and counts the ask in
		// "askLives".
		l.findViewById(R.id.av_chiedi_su_fb).performClick();
		idle();
		assertFalse(l.isFinishing());
		assertEquals(1, LocalAccount.requests.size());
		assertEquals(1, app.getSettings().getInt("askLives", 0));
	}

	@Test
	public void leViteNonScendonoSottoZero() {
		app.setGamesClient(new GamesClient(app));
		app.getEditor().putInt("numero_vite", 1).commit();
		Robolectric.buildActivity(PuzzleActivity.class).setup();
		// With one life, each lost game takes a life: the first brings 1 to 0 and the second would
		// go to -1 but must stop at 0.
		CocosActivity c = Robolectric.buildActivity(CocosActivity.class, livello(0, 0, 1)).setup().get();
		fineGioco(c, 9, 8, 3, 0);
		EndGameActivity e = fineGioco(c, 9, 8, 3, 0);
		assertEquals(0, PuzzleActivity.numeroVite);
		// The default is 5, so a missing key would fail this check rather than pass as 0.
		assertEquals(0, app.getSettings().getInt("numero_vite", 5));
		// At 0 lives the repeat button is hidden.
		assertEquals(View.GONE, e.findViewById(R.id.ed_repeat).getVisibility());
		Robolectric.buildActivity(LivesActivity.class).setup();
		// By then the lose-lives achievement is stored as unlocked under "sbloccato_" plus its id
		// in the "play_services" preferences, and an alarm is scheduled because the count is below
		// 5.
		assertTrue(app.getSharedPreferences("play_services", 0).getBoolean("sbloccato_" + app.getString(R.string.achievement_lose_lives), false));
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	/** The wait ended just before LivesReceiver ran: once it has, the screen shows its life and counts down to the next. */
	@Test
	public void ilTimerRiparteDopoUnaVita() {
		app.getEditor().putInt("numero_vite", 3).commit();
		app.startServizioVite();
		// The deadline is set one second in the past after the service has started, so the screen
		// opens with the wait already over and shows 00:00.
		app.getEditor().putLong("attesa_vita", System.currentTimeMillis() - 1000).commit();
		LivesActivity l = Robolectric.buildActivity(LivesActivity.class).setup().get();
		assertEquals("00:00", testo(l, R.id.av_timer));
		// The delivery brings 3 to 4; after 1.2 s of idling the screen shows the new count and a
		// new wait of about five minutes.
		new LivesReceiver().onReceive(app, new Intent(app, LivesReceiver.class));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals("4", testo(l, R.id.av_numero_vite));
		assertTrue(testo(l, R.id.av_timer), testo(l, R.id.av_timer).startsWith("04:5"));
	}
}
