/*
 * Shared fixture for the match tests. Before each test it starts GameServer, registers anna and
 * bruno, and has bruno accept anna's challenge, leaving anna as the app's user and the match in
 * partita. Static helpers post forms to the server, record round scores, read views, and poll with
 * attendi. attendi runs the main looper between checks, since screens get server replies through
 * it. After each test, fine lets pending work settle before stopping the server, and static flags
 * that outlive a test are reset.
 */
package it.qualador.five5colors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.LocalAccount;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import gameserver.GameServer;
import it.qualador.five5colors.mymodels.Partita;
import it.qualador.five5colors.mymodels.Punteggio;
import it.qualador.five5colors.mymodels.Richiesta;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.fivecolors.library.RispostaServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A match between anna (logged in, player 1) and bruno, on the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PartitaDiProva {
	public static final Gson gson = new Gson();
	protected FiveColorsApplication app;
	protected Partita partita;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		app = (FiveColorsApplication) RuntimeEnvironment.getApplication();
		partita = nuovaPartita(app);
		// The inFront flags are static and would otherwise carry over from a previous test's
		// activities.
		CocosActivity.inFront = SfideActivity.inFront = PartitaActivity.inFront = false;
	}

	@After
	public void tearDown() throws Exception {
		fine();
		LocalAccount.reset();
		// Static and set by share taps, so it is cleared for the next test.
		MainActivity.pendingPublishReauthorization = false;
	}

	/** Lets the screens' last requests end, then stops the server. */
	public static void fine() throws Exception {
		// About 300 ms of idling lets callbacks of requests still in flight run before the server
		// goes away.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
		GameServer.stop();
	}

	public static RispostaServer post(String path, String... chiaviValori) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Arguments are key, value pairs in order; an odd count throws when the missing value is
		// read.
		for (int i = 0; i < chiaviValori.length; i += 2) {
			params.add(new BasicNameValuePair(chiaviValori[i], chiaviValori[i + 1]));
		}
		return RestClient.doPostEccezione("http://game-backend.example/" + path, params, RispostaServer.class);
	}

	/** anna and bruno sign up, anna challenges bruno and he accepts: the match as the lists hand it on. */
	public static Partita nuovaPartita(FiveColorsApplication app) throws Exception {
		// anna's registration reply becomes the app's logged-in user. bruno registers with a
		// Facebook id and avatar 3.
		app.setUtente(gson.fromJson(post("utenti", "act", "0", "nick", "anna", "nome", "Anna", "deviceID", "d1", "device", "android", "avatar", "2").getExtraData(), Utente.class));
		post("utenti", "act", "0", "nick", "bruno", "nome", "Bruno", "facebookId", "200", "deviceID", "d2", "device", "android", "avatar", "3");
		return sfida("anna", "bruno");
	}

	/** A challenge from one of them to the other, accepted (the challenger is player 1). */
	public static Partita sfida(String da, String a) throws Exception {
		// bruno's act-21 profile is always set as the opponent, whichever way the challenge goes,
		// because anna is always the app's user.
		Utente bruno = gson.fromJson(post("utenti", "act", "21", "nick", "bruno").getExtraData(), Utente.class);
		Richiesta r = gson.fromJson(post("richieste", "act", "10", "idPlayerSRC", da, "idPlayerDST", a).getExtraData(), Richiesta.class);
		// Accepting the request with act 16 returns the match it creates.
		Partita p = gson.fromJson(post("richieste", "act", "16", "id", "" + r.getId()).getExtraData(), Partita.class);
		p.setAvversario(bruno);
		return p;
	}

	/** A round played: moves against a solution of 5, and the time points. */
	public static Punteggio gioca(Partita p, String nick, int round, int mosse, int tempo) throws Exception {
		Punteggio s = new Punteggio();
		s.setIdRound(p.getListaRound().get(round));
		// The id joins nick, round id and moves, so posting the same player, round and move count
		// twice gives the same id.
		s.setId(nick + "-" + s.getIdRound() + "-" + mosse);
		s.setIdPlayer(nick);
		s.setPunteggio(mosse);
		s.setTempo(tempo);
		s.setNumeroMosseSoluzione(5);
		post("partita", "act", "12", "Punteggio", gson.toJson(s));
		return s;
	}

	/** A push message, as the push service delivers it. */
	public static Intent push(int codice, String messaggio, String extraData) {
		JsonObject r = new JsonObject();
		r.addProperty("codice", codice);
		r.addProperty("messaggio", messaggio);
		r.addProperty("extraData", extraData);
		// The JSON with codice, messaggio and extraData travels as the message extra of a c2dm
		// RECEIVE Intent.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", r.toString());
	}

	/** Idles the main looper until the condition holds, for up to 15 s (a busy machine). */
	public static void attendi(Callable<Boolean> condizione) throws Exception {
		// 750 rounds of 20 ms sleep, plus the idling, give the 15 s. The check after the loop
		// makes a timeout fail with "timed out" rather than return quietly.
		for (int i = 0; i < 750; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condizione.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out", condizione.call());
	}

	public static String testo(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static int immagine(ImageView iv) {
		// 0 when the view has no drawable, otherwise the resource id the drawable was created
		// from.
		return iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	/** The match screen as a match row opens it, once its scores are loaded. */
	public static ActivityController<PartitaActivity> apri(Partita p) throws Exception {
		return apri(new Intent(RuntimeEnvironment.getApplication(), PartitaActivity.class).putExtra("partita", gson.toJson(p)));
	}

	public static ActivityController<PartitaActivity> apri(Intent i) throws Exception {
		// setup runs the activity through create to resume. The wait then lasts until no dialog is
		// showing, and ends at once if none was ever shown.
		final ActivityController<PartitaActivity> c = Robolectric.buildActivity(PartitaActivity.class, i).setup();
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return c;
	}

	public static Dialog dialogo() {
		return ShadowDialog.getLatestDialog();
	}

	public static Partita completata(Long id) throws Exception {
		// act 19 lists anna's completed matches. The one with this id gets bruno's profile as
		// opponent; null comes back if it is not listed.
		List<Partita> completate = gson.fromJson(post("partita", "act", "19", "nick", "anna").getExtraData(), new TypeToken<List<Partita>>(){}.getType());
		for (Partita p : completate) {
			if (p.getId().equals(id)) {
				p.setAvversario(gson.fromJson(post("utenti", "act", "21", "nick", "bruno").getExtraData(), Utente.class));
				return p;
			}
		}
		return null;
	}
}
