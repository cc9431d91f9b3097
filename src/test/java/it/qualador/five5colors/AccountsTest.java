/*
 * Exercises the game's account flows under Robolectric, starting from MainActivity. These cover
 * Facebook login with a nick choice, nick-and-password login, sign-up, the account screen, Google
 * Play sign-in with its saved state, and the settings screens. Each test starts GameServer, resets
 * LocalAccount and builds MainActivity, and dopo stops the server afterwards. Screens are chained
 * by hand: avvia clicks a view and pops the intent it started, the test builds the next activity
 * from it, and ritorna hands a finished child's result back to its parent. Server answers come
 * from background work, so the aspetta helpers poll a condition while idling the main looper.
 */
package it.qualador.five5colors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.LocalAccount;
import com.facebook.Session;
import com.google.android.gms.appstate.OnStateLoadedListener;

import gameserver.GameServer;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.DBHelper;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs, each reached from MainActivity against the game-server and Facebook stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private FiveColorsApplication app;
	/**
	 * Kept alongside main so a test can pause and resume the main screen.
	 */
	private ActivityController<MainActivity> menu;
	private MainActivity main;

	@Before
	public void prima() throws Exception {
		// GameServer must run before any screen posts to it. dopo stops it, so each test gets its
		// own.
		GameServer.start();
		LocalAccount.reset();
		app = (FiveColorsApplication) RuntimeEnvironment.getApplication();
		menu = Robolectric.buildActivity(MainActivity.class).setup();
		main = menu.get();
		// Drops intents MainActivity started while being set up, so avvia's first pop is the one
		// its click started.
		shadowOf(main).clearNextStartedActivities();
	}

	@After
	public void dopo() {
		GameServer.stop();
	}

	@Test
	public void facebookNuovoGiocatoreSceglieIlNick() throws Exception {
		// preso is registered first so that choosing it later is refused.
		registra("preso", "segreta");
		LocalAccount.setUser("10", "Mario Rossi", "Mario", "mario.rossi", "male");
		Intent login = avvia(main, R.id.am_profilo, LoginPrimaActivity.class);
		final LoginPrimaActivity lp = Robolectric.buildActivity(LoginPrimaActivity.class, login).setup().get();
		lp.findViewById(R.id.loginButton).performClick();
		final Dialog nick = aspettaDialogo(R.id.dcn_username);
		// a short nick is not sent (sent, it would log in before the taken one's answer)
		scrivi(nick, R.id.dcn_username, "ma");
		nick.findViewById(R.id.dcn_conferma_nick).performClick();
		scrivi(nick, R.id.dcn_username, "preso");
		nick.findViewById(R.id.dcn_conferma_nick).performClick();
		// The refusal shows as text in dcn_esito. Waiting for it ensures the taken nick was
		// answered before the login screen is checked.
		aspetta(() -> ((TextView) nick.findViewById(R.id.dcn_esito)).length() > 0);
		assertFalse(lp.isFinishing());
		scrivi(nick, R.id.dcn_username, "mario");
		nick.findViewById(R.id.dcn_conferma_nick).performClick();
		aspetta(lp::isFinishing);
		// The accepted nick yields a user carrying the Facebook id set above. Returning the result
		// to main shows the nick there.
		assertEquals("10", app.getUtente().getFacebookId());
		ritorna(main, login, lp);
		assertEquals("mario", ((TextView) main.findViewById(R.id.am_nome_utente)).getText().toString());

		// the same Facebook user later: the server knows him (107)
		app.setUtente(null);
		LocalAccount.reset();
		LocalAccount.setUser("10", "Mario Rossi", "Mario", "mario.rossi", "male");
		// A fresh login screen reuses the same intent. No nick dialog is expected, and the screen
		// finishes on its own with the nick chosen before.
		final LoginPrimaActivity lp2 = Robolectric.buildActivity(LoginPrimaActivity.class, login).setup().get();
		lp2.findViewById(R.id.loginButton).performClick();
		aspetta(lp2::isFinishing);
		assertEquals("mario", app.getUtente().getNick());
	}

	@Test
	public void facebookAnnullareIlNickFaLogout() throws Exception {
		LocalAccount.setUser("11", "Anna Bianchi", "Anna", "anna.b", "female");
		final LoginPrimaActivity lp = Robolectric.buildActivity(LoginPrimaActivity.class, avvia(main, R.id.am_profilo, LoginPrimaActivity.class)).setup().get();
		lp.findViewById(R.id.loginButton).performClick();
		// Cancelling the nick dialog instead of confirming it closes the Facebook session and
		// leaves no user.
		aspettaDialogo(R.id.dcn_username).cancel();
		aspetta(lp::isFinishing);
		assertFalse(Session.getActiveSession().isOpened());
		assertNull(app.getUtente());
	}

	@Test
	public void facebookSenzaAccount() throws Exception {
		// After LocalAccount.reset no Facebook user is set, so the screen finishes without a user.
		final LoginPrimaActivity lp = Robolectric.buildActivity(LoginPrimaActivity.class, avvia(main, R.id.am_profilo, LoginPrimaActivity.class)).setup().get();
		lp.findViewById(R.id.loginButton).performClick();
		aspetta(lp::isFinishing);
		assertNull(app.getUtente());
	}

	@Test
	public void loginConNickEPassword() throws Exception {
		registra("luigi", "segreta");
		Intent primaIntent = avvia(main, R.id.am_profilo, LoginPrimaActivity.class);
		LoginPrimaActivity lp = Robolectric.buildActivity(LoginPrimaActivity.class, primaIntent).setup().get();
		Intent loginIntent = avvia(lp, R.id.login_no_fb, LoginActivity.class);
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();

		// short fields are not sent
		accedi(login, "lu", "segreta");
		// A two-letter nick is refused without any dialog being shown.
		assertNull(ShadowDialog.getLatestDialog());

		accedi(login, "luigi", "sbagliata");
		// A wrong password brings up a dialog whose sd_messaggio holds the login_fallito text, and
		// no user is set.
		aspettaMessaggio(R.string.login_fallito);
		assertNull(app.getUtente());

		accedi(login, "luigi", "segreta");
		aspetta(login::isFinishing);
		// A successful login finishes with result code 0. Passing it back finishes
		// LoginPrimaActivity as well, before main shows the nick.
		assertEquals(0, shadowOf(login).getResultCode());
		ritorna(lp, loginIntent, login);
		assertTrue(lp.isFinishing());
		ritorna(main, primaIntent, lp);
		assertEquals("luigi", ((TextView) main.findViewById(R.id.am_nome_utente)).getText().toString());
	}

	@Test
	public void loginSenzaServer() throws Exception {
		GameServer.stop();
		// With the server stopped and the server property pointing at an address nothing answers,
		// the login shows no_internet and stays open.
		System.setProperty("five5colors.server", "http://127.0.0.1:1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		accedi(login, "luigi", "segreta");
		aspettaMessaggio(R.string.no_internet);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registrazione() throws Exception {
		registra("preso", "segreta");
		ActivityController<LoginPrimaActivity> prima = Robolectric.buildActivity(LoginPrimaActivity.class, avvia(main, R.id.am_profilo, LoginPrimaActivity.class)).setup();
		LoginPrimaActivity lp = prima.get();
		Intent loginIntent = avvia(lp, R.id.login_no_fb, LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
		Intent signupIntent = avvia(login, R.id.login_registrati, SignupActivity.class);
		final SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, signupIntent).setup().get();
		// The avatar click is expected to pick avatar 2, which is checked after sign-up. The
		// password is set once and serves both attempts.
		signup.findViewById(R.id.signup_avatar).performClick();
		((EditText) signup.findViewById(R.id.signup_password)).setText("segreta");

		((EditText) signup.findViewById(R.id.login_username)).setText("preso");
		// preso was registered above, so the first attempt only writes a reason into signup_esito
		// and sets no user.
		signup.findViewById(R.id.signup_registrati).performClick();
		aspetta(() -> ((TextView) signup.findViewById(R.id.signup_esito)).length() > 0);
		assertNull(app.getUtente());

		((EditText) signup.findViewById(R.id.login_username)).setText("nuovo");
		signup.findViewById(R.id.signup_registrati).performClick();
		aspetta(signup::isFinishing);
		// The second sign-up finishes with result code 101. Passing it back finishes
		// LoginActivity.
		assertEquals(101, shadowOf(signup).getResultCode());
		assertEquals(2, app.getUtente().getAvatar());
		ritorna(login, signupIntent, signup);
		assertTrue(login.isFinishing());

		// facebookSignup hands over to LoginPrima's Facebook login, which gets the result while paused, as on Android
		LocalAccount.setUser("12", "Nuovo Utente", "Nuovo", "nuovo.u", "male");
		Intent altroLogin = avvia(lp, R.id.login_no_fb, LoginActivity.class);
		LoginActivity login2 = Robolectric.buildActivity(LoginActivity.class, altroLogin).setup().get();
		Intent altroSignup = avvia(login2, R.id.login_registrati, SignupActivity.class);
		SignupActivity signup2 = Robolectric.buildActivity(SignupActivity.class, altroSignup).setup().get();
		signup2.findViewById(R.id.facebookSignup).performClick();
		ritorna(login2, altroSignup, signup2);
		assertEquals(100, shadowOf(login2).getResultCode());
		// The pause and resume around receiveResult reproduce that order. The nick dialog for the
		// Facebook user set above must then appear.
		prima.pause();
		shadowOf(lp).receiveResult(altroLogin, 100, null);
		prima.resume();
		aspettaDialogo(R.id.dcn_username);
	}

	@Test
	public void account() throws Exception {
		registra("carla", "segreta");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		accedi(login, "carla", "segreta");
		aspetta(login::isFinishing);
		// The Facebook user is set only after the nick-and-password login, so the account screen
		// can link the two.
		LocalAccount.setUser("13", "Carla Verdi", "Carla", "carla.v", "female");

		final AccountActivity account = Robolectric.buildActivity(AccountActivity.class, avvia(main, R.id.am_profilo, AccountActivity.class)).setup().get();
		// no open session: no Facebook picture to choose
		assertEquals(View.GONE, account.findViewById(R.id.aa_fb_toggle).getVisibility());
		// Linking stores Facebook id 13 and avatar -1, and hides the link button.
		account.findViewById(R.id.aa_associa_facebook).performClick();
		aspetta(() -> "13".equals(app.getUtente().getFacebookId()));
		assertEquals(-1, app.getUtente().getAvatar());
		assertEquals(View.GONE, account.findViewById(R.id.aa_associa_facebook).getVisibility());

		// opened again with the session: the toggle picks a drawn avatar, or another one is chosen
		final AccountActivity account2 = Robolectric.buildActivity(AccountActivity.class, avvia(main, R.id.am_profilo, AccountActivity.class)).setup().get();
		// Opened again with the session open, the toggle starts checked. Clicking it sets avatar
		// 1.
		assertTrue(((ToggleButton) account2.findViewById(R.id.aa_fb_toggle)).isChecked());
		account2.findViewById(R.id.aa_fb_toggle).performClick();
		assertEquals(1, app.getUtente().getAvatar());
		SceltaAvatarActivity scelta = Robolectric.buildActivity(SceltaAvatarActivity.class, avvia(account2, R.id.aa_scegli_avatar, SceltaAvatarActivity.class)).setup().get();
		((LinearLayout) scelta.findViewById(R.id.linear_avatars)).getChildAt(6).performClick();
		assertTrue(scelta.isFinishing());
		assertEquals(7, app.getUtente().getAvatar());

		// Logout finishes the account screen and clears the user. main only shows login_login
		// again after a pause and resume.
		account2.findViewById(R.id.as_logout_button).performClick();
		assertTrue(account2.isFinishing());
		assertNull(app.getUtente());
		menu.pause().resume();
		assertEquals(main.getString(R.string.login_login), ((TextView) main.findViewById(R.id.am_nome_utente)).getText().toString());
	}

	@Test
	public void googlePlay() throws Exception {
		GoogleLoginActivity google = Robolectric.buildActivity(GoogleLoginActivity.class, avvia(main, R.id.main_stats, GoogleLoginActivity.class)).setup().get();
		Intent googleIntent = google.getIntent();
		google.findViewById(R.id.sign_in_button).performClick();
		// The flag is set before the result is returned, so the return handling saves the database
		// file to state key 3 and clears the flag, both checked below.
		app.putBoolean(MainActivity.DATABASE_MODIFICATO, true);
		ritorna(main, googleIntent, google);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ma_roba_google).getVisibility());
		main.findViewById(R.id.ma_classifiche).performClick();
		// Each button's started intent is matched by action against the games client's own intent.
		assertEquals(app.getGamesClient().getAllLeaderboardsIntent().getAction(), shadowOf(main).getNextStartedActivity().getAction());
		main.findViewById(R.id.ma_obiettivi).performClick();
		assertEquals(app.getGamesClient().getAchievementsIntent().getAction(), shadowOf(main).getNextStartedActivity().getAction());

		// DATABASE_MODIFICATO: the database file is saved in slot 3
		File db = new File(new DBHelper(main).getReadableDatabase().getPath());
		assertArrayEquals(Files.readAllBytes(db.toPath()), slot3());
		assertFalse(app.getSettings().getBoolean(MainActivity.DATABASE_MODIFICATO, true));

		// Settings' sign-out (302)
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, avvia(main, R.id.main_info, SettingsActivity.class)).setup().get();
		Intent settingsIntent = settings.getIntent();
		settings.findViewById(R.id.gpiu_logout).performClick();
		ritorna(main, settingsIntent, settings);
		assertNull(app.getGamesClient());
		assertEquals(View.GONE, main.findViewById(R.id.ma_roba_google).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_stats).getVisibility());

		// signing in again loads slot 3 into the database file
		File altro = new File(main.getCacheDir(), "altro.db");
		// A second SQLite file with one table gives bytes unlike the game's database. They are
		// written to slot 3 to stand for another device's save.
		SQLiteDatabase altroDb = SQLiteDatabase.openOrCreateDatabase(altro, null);
		altroDb.execSQL("CREATE TABLE livelli (_id INTEGER PRIMARY KEY, stelle INTEGER)");
		altroDb.close();
		byte[] altroDispositivo = Files.readAllBytes(altro.toPath());
		main.getAppStateClient().updateState(3, altroDispositivo);
		// Returning the same Google result again must overwrite the database file with those
		// bytes.
		ritorna(main, googleIntent, google);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(altroDispositivo, Files.readAllBytes(db.toPath()));
	}

	@Test
	public void impostazioni() throws Exception {
		Intent settingsIntent = avvia(main, R.id.main_info, SettingsActivity.class);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		// Without a Google sign-in the sign-out button is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.gpiu_logout).getVisibility());
		settings.findViewById(R.id.as_sound_toggle).performClick();
		// Each toggle or check click stores false. Reading with default true makes a missing key
		// fail the check.
		assertFalse(app.getSettings().getBoolean(SettingsActivity.AUDIO_ABILITATO, true));
		// as_logout_button here is expected to open InfoActivity, and as_tutorial_button to start
		// CocosActivity with modalita 4.
		Robolectric.buildActivity(InfoActivity.class, avvia(settings, R.id.as_logout_button, InfoActivity.class)).setup();
		assertEquals(4, avvia(settings, R.id.as_tutorial_button, CocosActivity.class).getIntExtra("modalita", 0));

		NotificheActivity notifiche = Robolectric.buildActivity(NotificheActivity.class, avvia(settings, R.id.as_notifiche_button, NotificheActivity.class)).setup().get();
		notifiche.findViewById(R.id.an_round_check).performClick();
		notifiche.findViewById(R.id.an_partita_check).performClick();
		assertFalse(app.getSettings().getBoolean(NotificheActivity.NOTIFICHE_ROUNDS, true));
		assertFalse(app.getSettings().getBoolean(NotificheActivity.NOTIFICHE_PARTITE, true));

		SettaggiSfidaActivity palle = Robolectric.buildActivity(SettaggiSfidaActivity.class, avvia(settings, R.id.as_account_button, SettaggiSfidaActivity.class)).setup().get();
		// Pack one starts on. Clicking imageView3 stores 3 in PALLE_CHALLENGE, turns pack three on
		// and turns pack one off.
		assertEquals(R.drawable.pack_uno_on, disegno(palle, R.id.imageView1));
		palle.findViewById(R.id.imageView3).performClick();
		assertEquals(3, app.getSettings().getInt(SettaggiSfidaActivity.PALLE_CHALLENGE, 1));
		assertEquals(R.drawable.pack_tre_on, disegno(palle, R.id.imageView3));
		assertEquals(R.drawable.pack_uno_off, disegno(palle, R.id.imageView1));
	}

	@Test
	public void accountSenzaUtenteNeSessione() {
		app.setUtente(null);
		LocalAccount.reset();
		// With neither a user nor a session, the account screen finishes during create.
		assertTrue(Robolectric.buildActivity(AccountActivity.class).create().get().isFinishing());
	}

	@Test
	public void notificheDelleRichieste() throws Exception {
		ToggleButton richieste = (ToggleButton) Robolectric.buildActivity(NotificheActivity.class).setup().get().findViewById(R.id.an_richieste_check);
		assertTrue(richieste.isChecked());
		richieste.performClick();
		// A freshly built screen reads the toggle unchecked, so the click was stored.
		assertFalse(((ToggleButton) Robolectric.buildActivity(NotificheActivity.class).setup().get().findViewById(R.id.an_richieste_check)).isChecked());
		app.setUtente(new Utente());
		// With requests turned off and a user set, handling this 1004 push posts no notification.
		Intent push = PartitaDiProva.push(1004, null, "{\"idPlayerSRC\":\"bruno\"}");
		Robolectric.buildIntentService(GCMIntentService.class, push).create().get().onHandleIntent(push);
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	@Config(instrumentedPackages = "it.qualador.five5colors.utils", shadows = Indirizzi.class)
	public void facebookLoginERegistrazioneSuHttps() throws Exception {
		LocalAccount.setUser("14", "Ugo Neri", "Ugo", "ugo.n", "male");
		LoginPrimaActivity lp = Robolectric.buildActivity(LoginPrimaActivity.class).setup().get();
		lp.findViewById(R.id.loginButton).performClick();
		Dialog nick = aspettaDialogo(R.id.dcn_username);
		scrivi(nick, R.id.dcn_username, "ugo");
		nick.findViewById(R.id.dcn_conferma_nick).performClick();
		aspetta(lp::isFinishing);
		// The recorded entries must show the Facebook login posting act=4 and act=0 to the https
		// address.
		assertTrue(Indirizzi.url.contains("https://game-server.example/utenti act=4"));
		assertTrue(Indirizzi.url.contains("https://game-server.example/utenti act=0"));
		Indirizzi.url.clear();
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		((EditText) signup.findViewById(R.id.login_username)).setText("ugo");
		((EditText) signup.findViewById(R.id.signup_password)).setText("segreta");
		signup.findViewById(R.id.signup_registrati).performClick();
		aspetta(() -> !Indirizzi.url.isEmpty());
		// A plain sign-up posts act=0 first.
		assertEquals("https://game-server.example/utenti act=0", Indirizzi.url.get(0));
	}

	/** RestClient keeping each address and act it is given, answering 106 (a Facebook user to sign up). */
	@Implements(RestClient.class)
	public static class Indirizzi {
		/**
		 * A copy-on-write list, because posts are recorded from background work while the test
		 * thread reads the list.
		 */
		static final List<String> url = new java.util.concurrent.CopyOnWriteArrayList<String>();

		@Implementation
		public static <T> T doPostEccezione(String indirizzo, List<NameValuePair> params, Class<T> cls) {
			// Only the first pair is recorded, as name=value such as act=0. Every call answers
			// 106, cast to the requested class, which must therefore accept RispostaServer.
			url.add(indirizzo + " " + params.get(0));
			return cls.cast(new RispostaServer(106));
		}
	}

	private static int disegno(Activity a, int id) {
		// Gives the resource id the drawable was created from, so on and off states can be
		// compared as ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static byte[] slot3() throws Exception {
		// A one-element array lets the anonymous listener hand the loaded bytes back. It stays
		// null if the listener has not run by the time the looper idles.
		final byte[][] letto = new byte[1][];
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.getAppStateClient().loadState(new OnStateLoadedListener() {
			public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
				letto[0] = localData;
			}

			public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {
			}
		}, 3);
		shadowOf(Looper.getMainLooper()).idle();
		return letto[0];
	}

	/** Clicks a view of the activity and checks the screen it starts; returns its intent. */
	private static Intent avvia(Activity da, int id, Class<? extends Activity> classe) {
		da.findViewById(id).performClick();
		// Throws a NullPointerException if the click started nothing, and fails if it started
		// another class.
		Intent intent = shadowOf(da).getNextStartedActivity();
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Hands the result of a finished screen back to the one that started it. */
	private static void ritorna(Activity padre, Intent intent, Activity figlio) {
		// The child's result code and intent come from its shadow. Idling lets the parent's
		// handling of that result run.
		shadowOf(padre).receiveResult(intent, shadowOf(figlio).getResultCode(), shadowOf(figlio).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void accedi(LoginActivity login, String nick, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(nick);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_login).performClick();
	}

	private static void scrivi(Dialog d, int id, String testo) {
		((EditText) d.findViewById(id)).setText(testo);
	}

	private static void registra(String nick, String password) throws Exception {
		// Registers straight through RestClient rather than through a screen. Code 101 is
		// required, so a nick already taken fails the setup.
		assertEquals(101, RestClient.doPostEccezione("http://game-server.example/utenti", parametri("act", "0", "nick", nick, "password", password), RispostaServer.class).getCodice());
	}

	private static List<NameValuePair> parametri(String... coppie) {
		List<NameValuePair> lista = new ArrayList<NameValuePair>();
		for (int i = 0; i < coppie.length; i += 2)
			lista.add(new BasicNameValuePair(coppie[i], coppie[i + 1]));
		return lista;
	}

	private static Dialog aspettaDialogo(final int id) throws Exception {
		// The latest dialog must contain the view, so an earlier dialog without it does not count.
		aspetta(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static void aspettaMessaggio(int testo) throws Exception {
		final String atteso = RuntimeEnvironment.getApplication().getString(testo);
		aspetta(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// The dialog must be showing, and its sd_messaggio text must equal the string
			// resource.
			return d != null && d.isShowing() && d.findViewById(R.id.sd_messaggio) != null
					&& atteso.equals(((TextView) d.findViewById(R.id.sd_messaggio)).getText().toString());
		});
	}

	/** Runs the main looper, giving the AsyncTasks' background threads time, until the condition holds. */
	private static void aspetta(Callable<Boolean> condizione) throws Exception {
		// At most 1000 rounds of 10 ms, about ten seconds. After that the final assertion fails if
		// the condition still does not hold.
		for (int i = 0; i < 1000 && !condizione.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condizione.call());
	}
}
