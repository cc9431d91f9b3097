/*
 * Covers the challenge screens reached from MainActivity. These are SfideActivity's three lists
 * (your turn, opponent's turn, completed), NuovaSfidaActivity's friends, Facebook and random tabs,
 * and the dialogs that accept, refuse or open a challenge. Each test first builds server state
 * with helpers that post straight to GameServer: registering users, sending and accepting
 * requests, and playing rounds. It then opens a screen and waits with lista or attendi for the
 * asynchronous loads. Error branches swap GameServer for a JDK HttpServer on a loopback port, or a
 * socket that never accepts, chosen through the five5colors.server system property.
 */
package it.qualador.five5colors;

import static it.qualador.five5colors.PartitaDiProva.attendi;
import static it.qualador.five5colors.PartitaDiProva.gioca;
import static it.qualador.five5colors.PartitaDiProva.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.LocalAccount;
import com.google.gson.Gson;

import gameserver.GameServer;
import it.qualador.five5colors.adapters.AmiciFBAdapter;
import it.qualador.five5colors.adapters.PartiteAdapter;
import it.qualador.five5colors.chat.OneComment;
import it.qualador.five5colors.fragments.FragmentInCorso;
import it.qualador.five5colors.mymodels.Partita;
import it.qualador.five5colors.mymodels.Richiesta;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.DialogActivity;
import it.qualador.five5colors.utils.DialogSfidaActivity;
import it.qualador.five5colors.utils.UpdateDialog;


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
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The challenge screens, from MainActivity's Challenge button, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SfideTest {
	private FiveColorsApplication app;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		app = (FiveColorsApplication) RuntimeEnvironment.getApplication();
		// mario is the logged-in user; luigi and peach exist on the server as opponents.
		app.setUtente(crea("mario"));
		crea("luigi");
		crea("peach");
		// BLACKLISTATO is static, so a refused request id left by another test would otherwise
		// hide a row.
		FragmentInCorso.BLACKLISTATO = 0;
		LocalAccount.reset();
	}

	@After
	public void tearDown() {
		// Each test starts the server again in setUp.
		GameServer.stop();
	}

	// --- jobs ---

	@Test
	public void challengeButtonGoesThroughTheTutorialOnce() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops whatever MainActivity started during setup, so the next Intent is the one from the
		// Challenge tap.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.am_sfida).performClick();
		Intent tutorial = shadowOf(main).getNextStartedActivity();
		assertEquals(TutorialChallengeActivity.class.getName(), tutorial.getComponent().getClassName());

		Activity t = Robolectric.buildActivity(TutorialChallengeActivity.class, tutorial).setup().get();
		// Ticking the box before OK stores that the tutorial is not to be shown again; OK then
		// goes on to SfideActivity.
		t.findViewById(R.id.checkBox1).performClick();
		t.findViewById(R.id.at_ok_button).performClick();
		assertFalse(app.getSettings().getBoolean("MOSTRARE_TUTORIAL_CHALLENGE", true));
		assertAperta(t, SfideActivity.class);

		// The second Challenge tap skips the tutorial.
		main.findViewById(R.id.am_sfida).performClick();
		assertAperta(main, SfideActivity.class);
		// With no logged-in user, OK leads to LoginPrimaActivity instead.
		app.setUtente(null);
		t = Robolectric.buildActivity(TutorialChallengeActivity.class).setup().get();
		t.findViewById(R.id.at_ok_button).performClick();
		assertAperta(t, LoginPrimaActivity.class);
	}

	@Test
	public void myTurnListsRequestsAndMatchesAndOpensThem() throws Exception {
		// Three rows are expected: luigi's request, peach's request with its id blacklisted, and a
		// match with peach. partita creates that match from a further request, which it accepts.
		long daLuigi = sfida("luigi", "mario");
		FragmentInCorso.BLACKLISTATO = sfida("peach", "mario");
		Partita conPeach = partita("peach", "mario");

		Activity sfide = Robolectric.buildActivity(SfideActivity.class).setup().get();
		ListView lista = lista(sfide, R.id.fic_listView, 3);
		Richiesta r = (Richiesta) lista.getAdapter().getItem(0);
		assertEquals(daLuigi, r.getId());
		assertEquals("luigi", r.getAvversario().getNick());
		assertNull(((Richiesta) lista.getAdapter().getItem(1)).getAvversario()); // the blacklisted one
		assertEquals("peach", ((Partita) lista.getAdapter().getItem(2)).getAvversario().getNick());
		// The progress panel is hidden once the lists are loaded.
		assertEquals(View.INVISIBLE, sfide.findViewById(R.id.fi_progress_layout).getVisibility());

		// A request row opens DialogSfidaActivity carrying the request as JSON; a match row opens
		// PartitaActivity carrying the match as JSON.
		bottone(lista, 0, R.id.rp_bottone).performClick();
		Intent dialog = assertAperta(sfide, DialogSfidaActivity.class);
		assertEquals(daLuigi, new Gson().fromJson(dialog.getStringExtra("richiesta"), Richiesta.class).getId());
		bottone(lista, 2, R.id.rp_bottone).performClick();
		Intent partita = assertAperta(sfide, PartitaActivity.class);
		assertEquals(conPeach.getId(), new Gson().fromJson(partita.getStringExtra("partita"), Partita.class).getId());
	}

	@Test
	public void opponentsTurnNewestFirstAndCompletedWithThumbsAndChatDot() throws Exception {
		Partita vecchia = partita("mario", "luigi"), nuova = partita("mario", "peach");
		// After mario's round, both matches wait on the opponent. nuova gets its score first and
		// vecchia over a second later, so vecchia has the newer change and heads the list.
		gioca(nuova, "mario", 0, 5, 0);
		Thread.sleep(1100); // the timestamps count seconds
		gioca(vecchia, "mario", 0, 5, 0);

		Activity sfide = Robolectric.buildActivity(SfideActivity.class).setup().get();
		sfide.findViewById(R.id.as_text_inattesa).performClick();
		ListView lista = lista(sfide, R.id.fina_listView, 2);
		assertEquals(vecchia.getId(), ((Partita) lista.getAdapter().getItem(0)).getId());
		bottone(lista, 0, R.id.rp_bottone).performClick();
		assertAperta(sfide, PartitaActivity.class);

		finisci(vecchia, 5, 9); // won
		finisci(nuova, 9, 5); // lost
		finisci(partita("luigi", "mario"), 5, 5); // tied
		// peach's chat file holds one read and one unread message. The dot is expected only on
		// peach's row.
		OneComment letto = new OneComment("peach", "ciao", 1), nonLetto = new OneComment("peach", "ci sei?", 2);
		letto.setLetto(true);
		app.writeToFile(new Gson().toJson(new OneComment[] { letto, nonLetto }), "peach");

		sfide.findViewById(R.id.as_text_completate).performClick();
		lista = lista(sfide, R.id.fc_listView, 3);
		// Row 1 is the loss to peach, with pollice_giu and the only dot. The other two rows carry
		// pollice_bu and pollice_su.
		int[] pollici = { R.drawable.pollice_bu, R.drawable.pollice_giu, R.drawable.pollice_su };
		for (int i = 0; i < 3; i++) {
			View riga = lista.getAdapter().getView(i, null, lista);
			assertEquals(pollici[i], shadowOf(((ImageView) riga.findViewById(R.id.rpc_pollice)).getDrawable()).getCreatedFromResId());
			assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, riga.findViewById(R.id.notifica).getVisibility());
		}
		bottone(lista, 2, R.id.rp_bottone).performClick();
		assertAperta(sfide, PartitaActivity.class);
	}

	@Test
	public void friendsTabFiltersSearchesChallengesAndAddsFriends() throws Exception {
		crea("yoshi");
		// mario's friends become luigi and peach, both on the server through act 8 and in the app.
		Utente io = app.getUtente();
		io.setAmici(new java.util.LinkedList<String>(java.util.Arrays.asList("luigi", "peach")));
		post("utenti", "act", "8", "Utente", new Gson().toJson(io));
		app.setUtente(io);

		Activity nuova = Robolectric.buildActivity(NuovaSfidaActivity.class).setup().get();
		ListView lista = lista(nuova, R.id.fa_listView, 2);
		EditText cerca = (EditText) nuova.findViewById(R.id.fa_live_search);
		// The search box filters the friends list as it is typed, ignoring case, so LU keeps only
		// luigi.
		cerca.setText("LU");
		assertEquals(1, lista.getAdapter().getCount());
		cerca.setText("yo");
		nuova.findViewById(R.id.fa_cerca).performClick(); // under three characters: not sent
		// The sleep and idle would give a sent search time to arrive. The list is empty because yo
		// matches neither friend.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lista.getAdapter().getCount());
		// Three characters are sent, and the server finds yoshi.
		cerca.setText("yos");
		nuova.findViewById(R.id.fa_cerca).performClick();
		lista(nuova, R.id.fa_listView, 1);

		// The challenge button sends a request, which yoshi's act-11 list shows as coming from
		// mario, and a dialog confirms it was sent.
		bottone(lista, 0, R.id.ra_bottone).performClick();
		attendi(() -> post("richieste", "act", "11", "idPlayerDST", "yoshi").getExtraData().contains("\"mario\""));
		attendi(() -> testoDialog().equals(app.getString(R.string.richiesta_inviata)));

		// The star asks to add yoshi as a friend. After OK, both the app's user and the server's
		// act-7 reply list him.
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.ra_stellina).performClick();
		assertEquals(app.getString(R.string.aggiungi_amico), testoDialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		attendi(() -> app.getUtente().getAmici().contains("yoshi"));
		assertTrue(post("utenti", "act", "7", "nick", "mario").getExtraData().contains("\"yoshi\""));
	}

	@Test
	public void facebookTabWithoutSessionLinksTheAccount() {
		Activity nuova = Robolectric.buildActivity(NuovaSfidaActivity.class).setup().get();
		// Without a Facebook login, the Facebook tab shows the no-session panel, whose button
		// opens AccountActivity.
		nuova.findViewById(R.id.ans_text_facebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, nuova.findViewById(R.id.fi_no_session).getVisibility());
		nuova.findViewById(R.id.aa_associa_facebook).performClick();
		assertAperta(nuova, AccountActivity.class);
	}

	@Test
	public void facebookTabChallengesInvitesAndAddsFriends() throws Exception {
		// daisy is registered with Facebook id 22 and is the friend who uses the app; zelda, id
		// 33, is a friend who does not.
		post("utenti", "act", "0", "nick", "daisy", "facebookId", "22", "avatar", "1");
		LocalAccount.setUser("11", "Mario Rossi", "Mario", "mario.rossi", "male");
		LocalAccount.addFriend("33", "Zelda Hyrule", "zelda", false);
		LocalAccount.addFriend("22", "Daisy Sarasa", "daisy", true);
		LocalAccount.login();

		Activity nuova = Robolectric.buildActivity(NuovaSfidaActivity.class).setup().get();
		nuova.findViewById(R.id.ans_text_facebook).performClick();
		ListView lista = lista(nuova, R.id.ff_listView, 2);
		assertTrue(((Utente) lista.getAdapter().getItem(0)).isAppUser()); // app users first

		// Row 0, daisy, gets a challenge request. Row 1, zelda, gets a feed post addressed to id
		// 33 instead, and the fbInvites counter goes to 1.
		bottone(lista, 0, R.id.ra_bottone).performClick();
		attendi(() -> post("richieste", "act", "11", "idPlayerDST", "daisy").getExtraData().contains("\"mario\""));
		bottone(lista, 1, R.id.ra_bottone).performClick();
		attendi(() -> LocalAccount.feed.size() == 1 && app.getSettings().getInt("fbInvites", 0) == 1);
		assertEquals("33", LocalAccount.feed.get(0).getString("to"));
		nuova.findViewById(R.id.ff_invita).performClick();
		attendi(() -> LocalAccount.requests.size() == 2); // to every friend

		// The star on daisy's row, after OK, adds her to mario's friends on the server.
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.ra_stellina).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
		attendi(() -> post("utenti", "act", "7", "nick", "mario").getExtraData().contains("\"daisy\""));
	}

	@Test
	public void randomOpponentSendsARequest() throws Exception {
		GameServer.start();
		crea("mario");
		crea("luigi"); // the only other player
		Activity nuova = Robolectric.buildActivity(NuovaSfidaActivity.class).setup().get();
		// The random button sends a request that luigi's list shows as coming from mario, and the
		// dialog shows the random-search message.
		nuova.findViewById(R.id.ans_nuova_random).performClick();
		attendi(() -> post("richieste", "act", "11", "idPlayerDST", "luigi").getExtraData().contains("\"mario\""));
		attendi(() -> testoDialog().equals(app.getString(R.string.sc_ricerca_casuale)));
	}

	@Test
	public void incomingChallengeAcceptedBecomesAMatchDeclinedGoes() throws Exception {
		// luigi's request comes first and peach's second, matching rows 0 and 1.
		sfida("luigi", "mario");
		long daPeach = sfida("peach", "mario");
		ActivityController<SfideActivity> sfide = Robolectric.buildActivity(SfideActivity.class).setup();
		bottone(lista(sfide.get(), R.id.fic_listView, 2), 0, R.id.rp_bottone).performClick();
		Activity dialog = Robolectric.buildActivity(DialogSfidaActivity.class, assertAperta(sfide.get(), DialogSfidaActivity.class)).setup().get();
		assertEquals("luigi", ((TextView) dialog.findViewById(R.id.ad_sfidante)).getText().toString());
		// Play accepts and closes the dialog. After the list reloads on resume, luigi's request
		// has become a match in row 1, behind peach's request.
		dialog.findViewById(R.id.ad_gioca).performClick();
		attendi(dialog::isFinishing);
		sfide.pause().resume();
		ListView lista = lista(sfide.get(), R.id.fic_listView, 2);
		assertEquals("luigi", ((Partita) lista.getAdapter().getItem(1)).getAvversario().getNick());

		bottone(lista, 0, R.id.rp_bottone).performClick();
		dialog = Robolectric.buildActivity(DialogSfidaActivity.class, assertAperta(sfide.get(), DialogSfidaActivity.class)).setup().get();
		// Refuse sets BLACKLISTATO to peach's request id right away, so the reloaded list holds
		// only the match.
		dialog.findViewById(R.id.ad_rifiuta).performClick();
		assertEquals(daPeach, FragmentInCorso.BLACKLISTATO);
		attendi(dialog::isFinishing);
		sfide.pause().resume();
		assertTrue(lista(sfide.get(), R.id.fic_listView, 1).getAdapter().getItem(0) instanceof Partita);
	}

	@Test
	public void readyToPlayOpensTheMatch() throws Exception {
		String partita = new Gson().toJson(partita("luigi", "mario"));
		Intent intent = new Intent().putExtra("partita", partita).putExtra("messaggio", "pronto");
		Activity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		// The message is the opponent's nick, luigi, followed by the messaggio extra. Play then
		// opens PartitaActivity with the same match JSON.
		assertEquals("luigi pronto", ((TextView) dialog.findViewById(R.id.dg_messaggio)).getText().toString());
		dialog.findViewById(R.id.ad_gioca).performClick();
		assertEquals(partita, assertAperta(dialog, PartitaActivity.class).getStringExtra("partita"));
	}

	@Test
	public void updateBroadcastReloadsTheShownListAndMarksTheOther() throws Exception {
		Activity sfide = Robolectric.buildActivity(SfideActivity.class).setup().get();
		// inFront is set once the screen is up.
		assertTrue(SfideActivity.inFront);
		attendi(() -> sfide.findViewById(R.id.fi_progress_layout).getVisibility() == View.INVISIBLE);
		assertEquals(0, lista(sfide, R.id.fic_listView, 0).getAdapter().getCount()); // empty lists
		sfida("luigi", "mario");
		// An UPDATE_SFIDE broadcast with messaggio 1 reloads the shown your-turn list, which now
		// holds luigi's request. messaggio 2 refers to the completed list, which is not shown, so
		// its tab gets the notification mark.
		LocalBroadcastManager.getInstance(sfide).sendBroadcast(new Intent(GCMIntentService.UPDATE_SFIDE).putExtra("messaggio", 1));
		lista(sfide, R.id.fic_listView, 1);
		LocalBroadcastManager.getInstance(sfide).sendBroadcast(new Intent(GCMIntentService.UPDATE_SFIDE).putExtra("messaggio", 2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, sfide.findViewById(R.id.as_notifica_completate).getVisibility());
	}

	// --- branches ---

	@Test
	public void noServerShowsNoConnectionAndATapRetries() throws Exception {
		// With GameServer stopped and the server address on port 1 of loopback, the first load
		// fails and the no-connection panel appears. Once the server is back with a request for
		// mario, tapping the panel reloads the list and hides the panel.
		GameServer.stop();
		System.setProperty("five5colors.server", "http://127.0.0.1:1");
		Activity sfide = Robolectric.buildActivity(SfideActivity.class).setup().get();
		View panel = sfide.findViewById(R.id.fi_no_connection);
		attendi(() -> panel.getVisibility() == View.VISIBLE);
		GameServer.start();
		crea("mario");
		sfida(crea("luigi").getNick(), "mario");
		panel.performClick();
		lista(sfide, R.id.fic_listView, 1);
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void outdatedAppShowsUpdateDialog() throws Exception {
		GameServer.stop();
		// A JDK HttpServer on a free loopback port answers paths ending in partita with codice -1
		// and 4.0 in extraData, and every other path with codice 0.
		HttpServer vecchio = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		vecchio.createContext("/", s -> {
			// only the list asks /partita: the version check (/utenti) gets no -1
			byte[] b = (s.getRequestURI().getPath().endsWith("partita") ? "{\"codice\":-1,\"extraData\":\"4.0\"}" : "{\"codice\":0}").getBytes("UTF-8");
			s.sendResponseHeaders(200, b.length);
			s.getResponseBody().write(b);
			s.close();
		});
		vecchio.start();
		System.setProperty("five5colors.server", "http://127.0.0.1:" + vecchio.getAddress().getPort());
		try {
			// setup loads the lists, and the -1 reply brings up UpdateDialog. The server stops in
			// finally even when the wait fails.
			Robolectric.buildActivity(SfideActivity.class).setup();
			attendi(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
		} finally {
			vecchio.stop(0);
		}
	}

	@Test
	public void aFinishedRowRecycledForAGameInProgressShowsItsCaption() throws Exception {
		Partita finita = partita("luigi", "mario");
		finita.setInCorso(false);
		PartiteAdapter pa = new PartiteAdapter(app, R.layout.row_partita, new java.util.LinkedList<Object>(java.util.Arrays.asList(finita, partita("peach", "mario"))), app.getUtente(), true);
		// Row 0's view, built for a finished match, is passed as convertView for the match in
		// progress. The reused view must show rp_nome.
		View riga = pa.getView(1, pa.getView(0, null, null), null);
		assertEquals(View.VISIBLE, riga.findViewById(R.id.rp_nome).getVisibility());
	}

	@Test
	public void facebookFriendAddedWithoutUserInTheReplyStillChallenges() throws Exception {
		GameServer.stop();
		// The handler runs on the server's threads while the test thread reads, hence a
		// synchronized Vector for the request bodies.
		java.util.List<String> ricevute = new java.util.Vector<String>();
		HttpServer vuoto = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		vuoto.createContext("/", s -> {
			ricevute.add(new String(s.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] b = "{\"codice\":109}".getBytes("UTF-8"); // no user in extraData
			s.sendResponseHeaders(200, b.length);
			s.getResponseBody().write(b);
			s.close();
		});
		vuoto.start();
		System.setProperty("five5colors.server", "http://127.0.0.1:" + vuoto.getAddress().getPort());
		try {
			Utente daisy = new Utente();
			daisy.setNick("daisy");
			daisy.setFacebookId("22");
			daisy.setAppUser(true);
			// A plain Activity hosts the adapter, so AmiciFBAdapter is checked apart from its
			// screen.
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			View riga = new AmiciFBAdapter(a, R.layout.row_amici, new java.util.ArrayList<Utente>(java.util.Arrays.asList(daisy)), app.getUtente(), app).getView(0, null, null);
			// Adding daisy sends one request and closes the dialog, even though the reply holds no
			// user. The challenge button then still sends a second, form-encoded request with
			// idPlayerSRC=mario.
			riga.findViewById(R.id.ra_stellina).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.sd_ok).performClick();
			attendi(() -> ricevute.size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
			riga.findViewById(R.id.ra_bottone).performClick();
			attendi(() -> ricevute.size() == 2 && ricevute.get(1).contains("idPlayerSRC=mario"));
		} finally {
			vuoto.stop(0);
		}
	}

	@Test
	public void loggedOutElsewhereTheTabsCloseTheScreen() throws Exception {
		Activity sfide = Robolectric.buildActivity(SfideActivity.class).setup().get();
		// The user is cleared after the screen is up, so switching tab ends it. New SfideActivity
		// and NuovaSfidaActivity instances finish at once when created with no user.
		app.setUtente(null);
		sfide.findViewById(R.id.as_text_inattesa).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sfide.isFinishing());
		assertTrue(Robolectric.buildActivity(SfideActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(NuovaSfidaActivity.class).setup().get().isFinishing());
	}

	@Test
	public void aConnectTimeoutShowsNoConnection() throws Exception {
		Activity sfide = Robolectric.buildActivity(SfideActivity.class).setup().get();
		attendi(() -> sfide.findViewById(R.id.fi_progress_layout).getVisibility() == View.INVISIBLE);
		svuota(); // no earlier task holds up the requests
		// A ServerSocket with a backlog of 1 that never accepts. Connections are opened with a 300
		// ms timeout until one times out, because the system may queue more than the backlog asks
		// for. They stay open in coda so the queue stays full.
		ServerSocket pieno = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		java.util.List<Socket> coda = new java.util.ArrayList<Socket>();
		try {
			try {
				for (Socket s;; coda.add(s)) // fill the backlog: a further connect times out
					(s = new Socket()).connect(pieno.getLocalSocketAddress(), 300);
			} catch (SocketTimeoutException e) {
			}
			// Pointing the app at that port makes its next connect hang until the request timeout,
			// which must surface as the no-connection panel.
			System.setProperty("five5colors.server", "http://127.0.0.1:" + pieno.getLocalPort());
			long inizio = System.currentTimeMillis();
			sfide.findViewById(R.id.as_text_incorso).performClick();
			attendi(() -> sfide.findViewById(R.id.fi_no_connection).getVisibility() == View.VISIBLE);
			assertTrue(System.currentTimeMillis() - inizio < 15000); // the requests' timeout, not the matches' after it
		} finally {
			// Closing the queued sockets and the server socket makes later connects fail fast.
			for (Socket s : coda)
				s.close();
			pieno.close();
			svuota(); // the matches' connect, refused now
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void requestFromAnUnknownPlayerKeepsTheDialog() throws Exception {
		// AsyncTasks run inline on the calling thread, so the profile lookup completes during
		// setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the profile (act 21) answers 105, no user
		Intent i = new Intent().putExtra("richiesta", "{\"id\":1,\"idPlayerSRC\":\"bowser\"}");
		Activity dialog = Robolectric.buildActivity(DialogSfidaActivity.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The request names bowser, and his nick stays on the dialog even though no profile came
		// back.
		assertEquals("bowser", ((TextView) dialog.findViewById(R.id.ad_sfidante)).getText().toString());
	}

	@Test
	public void facebookInviteLinksThisAppsStorePage() throws Exception {
		LocalAccount.setUser("11", "Mario Rossi", "Mario", "mario.rossi", "male");
		LocalAccount.login();
		NuovaSfidaActivity nuova = Robolectric.buildActivity(NuovaSfidaActivity.class).setup().get();
		nuova.findViewById(R.id.ans_text_facebook).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		nuova.findViewById(R.id.ff_invita).performClick(); // the dialog answers once the looper runs
		// The invite dialog is read from the fragment's private dialog field and its parameters
		// Bundle. Its link must be the store page for this package.
		Object dialog = ReflectionHelpers.getField(nuova.getSupportFragmentManager().findFragmentById(R.id.frag_container), "dialog");
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
				ReflectionHelpers.<android.os.Bundle>getField(dialog, "parameters").getString("link"));
	}

	// --- helpers ---

	private static Utente crea(String nick) throws Exception {
		// Registers a user with act 0 and returns the Utente from the reply.
		return new Gson().fromJson(post("utenti", "act", "0", "nick", nick, "nome", nick, "deviceID", "d", "device", "android", "avatar", "1").getExtraData(), Utente.class);
	}

	private static long sfida(String da, String a) throws Exception {
		// Sends a non-random request from da to a with act 10 and returns its id.
		return new Gson().fromJson(post("richieste", "act", "10", "casuale", "false", "idPlayerSRC", da, "idPlayerDST", a).getExtraData(), Richiesta.class).getId();
	}

	private static Partita partita(String da, String a) throws Exception {
		// Makes a fresh request and accepts it with act 16, so each call gives a new match.
		return new Gson().fromJson(post("richieste", "act", "16", "id", "" + sfida(da, a)).getExtraData(), Partita.class);
	}

	/** Plays every round: mario in the given moves, the opponent in the others. */
	private static void finisci(Partita p, int mosseMario, int mosseAltro) throws Exception {
		for (int r = 0; r < 3; r++) {
			gioca(p, "mario", r, mosseMario, 0);
			// The opponent is whichever player is not mario.
			gioca(p, p.getPlayer1().equals("mario") ? p.getPlayer2() : p.getPlayer1(), r, mosseAltro, 0);
		}
	}

	private static Intent assertAperta(Activity da, Class<?> quale) {
		// Takes the next started activity from this activity's queue, consuming it.
		Intent i = shadowOf(da).getNextStartedActivity();
		assertEquals(quale.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Waits for the list to show that many rows. */
	private static ListView lista(Activity a, int id, int righe) throws Exception {
		// Polls until the adapter exists and holds exactly that many rows; a larger count keeps
		// waiting until the timeout.
		attendi(() -> {
			ListAdapter ad = ((ListView) a.findViewById(id)).getAdapter();
			return ad != null && ad.getCount() == righe;
		});
		return (ListView) a.findViewById(id);
	}

	private static Button bottone(ListView lista, int riga, int id) {
		// A fresh view for the row with no convertView, so its listeners are the ones the adapter
		// sets now.
		return (Button) lista.getAdapter().getView(riga, null, lista).findViewById(id);
	}

	/** Waits for the tasks already queued (one at a time, as the app runs them). */
	private static void svuota() throws Exception {
		// An empty task queued on the serial executor runs only after every task before it. Its
		// get therefore returns once those are done, or throws after 60 s.
		FutureTask<Void> fatto = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(fatto);
		fatto.get(60, TimeUnit.SECONDS);
	}

	private static String testoDialog() {
		// An empty string when no dialog has been shown or the dialog has no sd_messaggio view.
		View testo = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.sd_messaggio);
		return testo == null ? "" : ((TextView) testo).getText().toString();
	}
}
