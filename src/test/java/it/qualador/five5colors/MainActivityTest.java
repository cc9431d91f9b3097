/*
 * Drives the main activity against a local game server that is started and stopped around each
 * test. It covers the first launch, push registration, the pending-challenge badge, and the menu
 * buttons with and without a signed-in user. It also covers launch intents, the back-button rating
 * dialog and the forced-update dialog. Server state is prepared through post, which sends form
 * pairs to the server the app calls, and through registra. The menu helper skips the intro
 * tutorial, drains activities started earlier and idles the looper, so later checks see only what
 * the menu itself opens.
 */
package it.qualador.five5colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static it.qualador.five5colors.PuzzleTest.aperta;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import gameserver.GameServer;
import it.qualador.five5colors.mymodels.Richiesta;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.RateDialog;
import it.qualador.five5colors.utils.RateDialogSecondo;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.UpdateDialog;
import it.qualador.fivecolors.library.RispostaServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.google.gson.reflect.TypeToken;

/**
 * The app's start and its main menu, tried as a new user would, against the game-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private FiveColorsApplication app;

	@Before
	public void avvia() throws Exception {
		GameServer.start();
		// the tasks' background runs at once, their results come with the main looper
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		app = (FiveColorsApplication) RuntimeEnvironment.getApplication();
		PuzzleTest.app = app; // for aperta
	}

	@After
	public void ferma() {
		GameServer.stop();
	}

	/**
	 * Takes alternating names and values, so post("utenti", "act", "21", "nick", "x") sends act=21
	 * and nick=x. An odd count throws ArrayIndexOutOfBoundsException when it reads the value after
	 * the last name.
	 */
	static RispostaServer post(String path, String... parametri) throws Exception {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		for (int i = 0; i < parametri.length; i += 2)
			p.add(new BasicNameValuePair(parametri[i], parametri[i + 1]));
		return RestClient.doPostEccezione("http://gameserver.example/" + path, p, RispostaServer.class);
	}

	/**
	 * Registers a user with device id vecchio and parses the server's extra data as the new
	 * Utente. The push-registration test expects the menu to replace that device id with the
	 * current registration id.
	 */
	static Utente registra(String nick) throws Exception {
		return new Gson().fromJson(post("utenti", "act", "0", "nick", nick, "password", "pw", "deviceID", "vecchio").getExtraData(), Utente.class);
	}

	/** The menu after the intro tutorial and the first Google prompt. */
	private ActivityController<MainActivity> menu(Intent intent) {
		app.putBoolean(MainActivity.MOSTRARE_TUTORIAL, false);
		app.putBoolean("primoLancio", false);
		// Drains intents left by earlier steps, so the checks after the launch see only what this
		// launch starts.
		svuota();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private void svuota() {
		while (shadowOf(app).getNextStartedActivity() != null) ;
	}

	@Test
	public void primoAvvioMostraIlMenuEIlTutorialERegistraGcm() {
		// With default settings, the launch starts the game activity in mode 4, and a registration
		// id is already stored once setup and the idle are done.
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, aperta(CocosActivity.class).getIntExtra("modalita", 0));
		// The typeface assertion sits inside the loop, so each of the four texts must use the
		// shared typeface, not just one of them.
		for (int id : new int[] { R.id.am_sfida, R.id.am_puzzle, R.id.am_timekiller, R.id.am_nome_utente }) {
			TextView v = (TextView) a.findViewById(id);
			assertTrue(v.isShown());
			assertNotNull(FiveColorsApplication.FACEBOOK);
			assertEquals(FiveColorsApplication.FACEBOOK, v.getTypeface());
		}
		assertEquals(a.getString(R.string.login_login), ((TextView) a.findViewById(R.id.am_nome_utente)).getText().toString());
		assertEquals(30, MainActivity.VERSION_CODE);
		assertTrue(GCMRegistrar.getRegistrationId(a).length() > 3);
	}

	@Test
	public void gcmMandaIlNuovoDeviceIdDellUtente() throws Exception {
		app.setUtente(registra("anna"));
		GCMRegistrar.register(app, "mittente");
		// Opening the menu with a signed-in user and a fresh registration makes the app store the
		// current registration id as that user's device id on the server.
		menu(null);
		Utente sulServer = new Gson().fromJson(post("utenti", "act", "21", "nick", "anna").getExtraData(), Utente.class);
		assertEquals(GCMRegistrar.getRegistrationId(app), sulServer.getDeviceID());
	}

	@Test
	public void laNotifichinaSegueLeSfideInSospeso() throws Exception {
		app.setUtente(registra("anna"));
		registra("bruno");
		// A pending request from another player to the signed-in user is what makes the badge
		// visible and plays the notification sound.
		post("richieste", "act", "10", "idPlayerSRC", "bruno", "idPlayerDST", "anna", "casuale", "false", "facebookId", "");
		ActivityController<MainActivity> c = menu(null);
		View notifichina = c.get().findViewById(R.id.am_notifichina);
		assertEquals(View.VISIBLE, notifichina.getVisibility());
		// Reaches the SoundPool through two private fields and marks the sound as loaded by hand.
		// The loop then polls up to 500 times at 20 ms each, about ten seconds, because playback
		// may not have happened yet.
		SoundPool suono = (SoundPool) campo(campo(c.get(), "suonoNotifica"), "sound");
		shadowOf(suono).notifyResourceLoaded(R.raw.notifica_success, true);
		for (int i = 0; i < 500 && !shadowOf(suono).wasResourcePlayed(R.raw.notifica_success); i++)
			Thread.sleep(20);
		assertTrue(shadowOf(suono).wasResourcePlayed(R.raw.notifica_success));

		LinkedList<Richiesta> richieste = new Gson().fromJson(post("richieste", "act", "11", "idPlayerDST", "anna").getExtraData(),
				new TypeToken<LinkedList<Richiesta>>() {}.getType());
		// The requests are listed for the signed-in user, and act 20 is posted with the first
		// request's id. After that, pausing and resuming the menu hides the badge.
		post("richieste", "act", "20", "id", "" + richieste.get(0).getId());
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, notifichina.getVisibility());
	}

	@Test
	public void senzaServerNienteNotifichinaENessunCrash() throws Exception {
		app.setUtente(registra("anna"));
		GameServer.stop();
		// Points the app at a loopback port where no server is expected, so its server calls fail;
		// the menu must still show its buttons with the badge hidden.
		System.setProperty("five5colors.server", "http://127.0.0.1:1");
		MainActivity a = menu(null).get();
		assertFalse(a.findViewById(R.id.am_notifichina).isShown());
		assertTrue(a.findViewById(R.id.am_sfida).isShown());
	}

	@Test
	public void iBottoniSenzaUtenteApronoTutorialELogin() {
		MainActivity a = menu(null).get();
		a.findViewById(R.id.am_puzzle).performClick();
		aperta(TutorialPuzzleActivity.class);
		a.findViewById(R.id.am_sfida).performClick();
		aperta(TutorialChallengeActivity.class);
		a.findViewById(R.id.am_timekiller).performClick();
		aperta(TutorialTimekillerActivity.class);
		a.findViewById(R.id.am_profilo).performClick();
		aperta(LoginPrimaActivity.class);
		a.findViewById(R.id.main_info).performClick();
		aperta(SettingsActivity.class);

		// With all three tutorial flags off, puzzle opens directly, and challenge still leads to
		// login because no user is set. Time killer starts the game in mode 3.
		app.putBoolean("MOSTRARE_TUTORIAL_PUZZLE", false);
		app.putBoolean("MOSTRARE_TUTORIAL_CHALLENGE", false);
		app.putBoolean("MOSTRARE_TUTORIAL_TIMEKILLER", false);
		a.findViewById(R.id.am_puzzle).performClick();
		aperta(PuzzleActivity.class);
		a.findViewById(R.id.am_sfida).performClick();
		aperta(LoginPrimaActivity.class);
		a.findViewById(R.id.am_timekiller).performClick();
		assertEquals(3, aperta(CocosActivity.class).getIntExtra("modalita", 0));

		// At 15 games played, the next time-killer click counts the game (15 to 16) and shows the
		// second rating dialog, and no activity is started.
		app.getEditor().putInt("partiteGiocate_3", 15).commit();
		a.findViewById(R.id.am_timekiller).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialogSecondo);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(16, app.getSettings().getInt("partiteGiocate_3", 0));
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void iBottoniConUtenteApronoSfideEAccount() throws Exception {
		app.setUtente(registra("anna"));
		app.putBoolean("MOSTRARE_TUTORIAL_CHALLENGE", false);
		MainActivity a = menu(null).get();
		assertEquals("anna", ((TextView) a.findViewById(R.id.am_nome_utente)).getText().toString());
		a.findViewById(R.id.am_sfida).performClick();
		aperta(SfideActivity.class);
		a.findViewById(R.id.am_profilo).performClick();
		aperta(AccountActivity.class);
	}

	@Test
	public void gliIntentRicevutiApronoLeLoroSchermate() throws Exception {
		app.getEditor().putLong("TIMESTAMP", 123).putInt("numero_vite", 3).commit();
		// The intent's TIMESTAMP matches the stored one. The launch opens the lives screen, raises
		// the lives from 3 to 4 and stores -1 as the TIMESTAMP.
		menu(new Intent().putExtra(LivesReceiver.DAI_VITA, true).putExtra("TIMESTAMP", 123L));
		aperta(LivesActivity.class);
		assertEquals(4, app.getSettings().getInt("numero_vite", 0));
		assertEquals(-1, app.getSettings().getLong("TIMESTAMP", 0));

		menu(new Intent().putExtra(LivesReceiver.DAI_ACHIEVEMENT_VITE, true));
		assertTrue(aperta(LivesActivity.class).getBooleanExtra("no", false));

		menu(new Intent().putExtra(MainActivity.GOTO_LOGIN, true));
		aperta(LoginPrimaActivity.class);

		app.setUtente(registra("anna"));
		menu(new Intent().putExtra(MainActivity.GOTO_SFIDE, true));
		// Each assertion's default is the opposite of the expected value, so a missing completate
		// extra would fail the check.
		assertFalse(aperta(SfideActivity.class).getBooleanExtra("completate", true));
		menu(new Intent().putExtra(MainActivity.GOTO_SFIDE_COMPLETATE, true));
		assertTrue(aperta(SfideActivity.class).getBooleanExtra("completate", false));
	}

	@Test
	public void indietroChiedeIlVotoFinoAQuandoSiVota() {
		MainActivity a = menu(null).get();
		// While not yet rated, back shows the rating dialog. Like and bug report start a view
		// intent and a chooser intent. Ko closes the dialog and finishes the activity without
		// storing the rated flag.
		a.onBackPressed();
		Dialog voto = ShadowDialog.getLatestDialog();
		assertTrue(voto instanceof RateDialog);
		voto.findViewById(R.id.rd_like).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		voto.findViewById(R.id.bug_report).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		voto.findViewById(R.id.rd_ko).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(voto.isShowing());
		assertTrue(a.isFinishing());
		assertFalse(app.getSettings().getBoolean(RateDialog.RATED_PREF_KEY, false));

		a = menu(null).get();
		a.onBackPressed();
		voto = ShadowDialog.getLatestDialog();
		// Ok stores the rated flag and opens the store page, and the activity then finishes.
		voto.findViewById(R.id.rd_ok).performClick();
		assertTrue(app.getSettings().getBoolean(RateDialog.RATED_PREF_KEY, false));
		assertEquals("market://details?id=it.qualador.five5colors", shadowOf(app).getNextStartedActivity().getDataString());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());

		a = menu(null).get();
		a.onBackPressed();
		// Once rated, back finishes at once and no new dialog is created, so the latest dialog is
		// still the one from before.
		assertTrue(a.isFinishing());
		assertEquals(voto, ShadowDialog.getLatestDialog());
	}

	@Test
	public void unaVersioneVecchiaMostraLAggiornamento() {
		// A minimum version of 31 is above VERSION_CODE 30, so the menu shows the update dialog,
		// whose message contains 31. The finally clears the property so it doesn't reach other
		// tests.
		System.setProperty("five5colors.versioneMinima", "31");
		try {
			menu(null);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d instanceof UpdateDialog);
			assertTrue(d.isShowing());
			assertTrue(((TextView) d.findViewById(R.id.message)).getText().toString().contains("31"));
			d.findViewById(R.id.du_aggiorna).performClick();
			assertEquals("market://details?id=it.qualador.five5colors", shadowOf(app).getNextStartedActivity().getDataString());
		} finally {
			System.clearProperty("five5colors.versioneMinima");
		}
	}

	/**
	 * Looks up only fields declared on the object's own class; a field inherited from a superclass
	 * would throw NoSuchFieldException.
	 */
	private static Object campo(Object o, String nome) throws Exception {
		Field f = o.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(o);
	}
}
