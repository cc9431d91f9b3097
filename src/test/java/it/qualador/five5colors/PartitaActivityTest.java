/*
 * Drives PartitaActivity, the screen of one match between anna and bruno, with Robolectric against
 * the GameServer that PartitaDiProva starts before each test. Each test first sets up server state
 * directly with gioca and post, then opens the screen with apri and checks labels, images and
 * visibility. Flows that leave the screen are followed by passing Intents and result codes between
 * activities by hand: a round played in CocosActivity and EndGameActivity, a Facebook share, a
 * rematch. attendi then polls until the server or the app settings show the effect.
 */
package it.qualador.five5colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.LocalAccount;
import com.google.android.gms.games.GamesClient;

import it.qualador.five5colors.chat.OneComment;
import it.qualador.five5colors.mymodels.Partita;
import it.qualador.five5colors.utils.Avatar;
import it.qualador.five5colors.utils.Bandiere;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PartitaActivityTest extends PartitaDiProva {

	@Test
	public void apreLaPartita() throws Exception {
		// Both players play round 1 first, so the challenge list holds exactly one row for this
		// match. The one-message chat file stored under bruno's nick goes with the notifichina
		// check at the end.
		gioca(partita, "anna", 0, 5, 30);
		gioca(partita, "bruno", 0, 7, 20);
		app.writeToFile(gson.toJson(Arrays.asList(new OneComment("bruno", "ciao", 1))), "bruno");
		// The screen is reached as a user reaches it: through SfideActivity's list, then the row's
		// button, whose started Intent is replayed into PartitaActivity. The list fills from the
		// server asynchronously, hence the wait for exactly one row.
		ActivityController<SfideActivity> sfide = Robolectric.buildActivity(SfideActivity.class).setup();
		final ListView lista = (ListView) sfide.get().findViewById(R.id.fic_listView);
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return lista.getAdapter() != null && lista.getAdapter().getCount() == 1;
			}
		});
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.rp_bottone).performClick();
		Intent riga = shadowOf(sfide.get()).getNextStartedActivity();
		// SfideActivity is paused and stopped before the match screen opens, as it would be once
		// covered.
		sfide.pause().stop();
		final PartitaActivity a = apri(riga).get();
		assertEquals("anna", testo(a, R.id.ap_player_1));
		assertEquals("bruno", testo(a, R.id.ap_player_2));
		// bruno registered with no country field, and his flag must match what Bandiere returns
		// for null.
		assertEquals(Bandiere.getBandieraRes(null, false), immagine((ImageView) a.findViewById(R.id.flag_dx)));
		// bruno's avatar loads asynchronously into the first child of its container; 3 is the
		// avatar number he registered with in nuovaPartita.
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				ImageView avatar = (ImageView) ((android.view.ViewGroup) a.findViewById(R.id.ap_iv_player_2)).getChildAt(0);
				return immagine(avatar) == Avatar.getAvatar(3, false);
			}
		});
		assertEquals(View.VISIBLE, a.findViewById(R.id.ap_linear_r1).getVisibility());
		// Round 1 is shown because both have played it. anna's 5 moves meet the solution of 5 and
		// earn the blue star; bruno's 7 do not, so his star has no drawable and immagine gives 0.
		assertEquals(R.drawable.starblu, immagine((ImageView) a.findViewById(R.id.ap_stella_r1_p1)));
		assertEquals(0, immagine((ImageView) a.findViewById(R.id.ap_stella_r1_p2)));
		// anna has not played round 2 yet, so its button still offers to play.
		assertEquals(a.getString(R.string.ap_play), testo(a, R.id.ap_round_2_play));
		assertEquals(View.VISIBLE, a.findViewById(R.id.notifichina).getVisibility());
	}

	/** Round points: moves against the solution, time, and the round's bonus when the solution is met; a round counts in the totals once both have played it. */
	@Test
	public void puntiDeiRound() throws Exception {
		gioca(partita, "anna", 0, 5, 30);
		gioca(partita, "bruno", 0, 7, 20);
		gioca(partita, "bruno", 1, 3, 10);
		PartitaActivity a = apri(partita).get();
		// giocaUnRound shows that solution+1 moves score (solution-1)*100, which is 100 per move
		// under twice the solution. anna's round 1 is (10-5)*100=500, plus 30 for time, plus the
		// 100 bonus = 630. bruno's is (10-7)*100=300 plus 20 for time = 320, with no bonus.
		assertEquals("630", testo(a, R.id.ap_punteggio_p1));
		assertEquals("320", testo(a, R.id.ap_punteggio_p2));
		// Had bruno's round 2 (3 moves, 10 time) counted, it would add (10-3)*100+10+100=810. The
		// total of 320 shows it does not, and that row stays gone.
		assertEquals(View.GONE, a.findViewById(R.id.ap_linear_r2).getVisibility());
		assertEquals(a.getString(R.string.ap_play), testo(a, R.id.ap_round_2_play));
	}

	@Test
	public void giocaUnRound() throws Exception {
		final PartitaActivity a = apri(partita).get();
		// CocosActivity is started only after the screen has fetched the round, so the test waits
		// for a started activity instead of reading one at once.
		a.findViewById(R.id.ap_round_1_play).performClick();
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent gioco = shadowOf(a).getNextStartedActivity();
		assertEquals(CocosActivity.class.getName(), gioco.getComponent().getClassName());
		// Mode 1 here, where PuzzleTest's puzzle levels start with 2.
		assertEquals(1, gioco.getIntExtra("modalita", 0));
		assertEquals(partita.getListaRound().get(0).longValue(), gioco.getLongExtra("idRound", 0));
		// The solution length comes from the server's round, so every expected number below is
		// built from it rather than fixed.
		int soluzione = gioco.getIntExtra("numeroMosse", 0);
		assertTrue(soluzione > 0);

		ActivityController<CocosActivity> cc = Robolectric.buildActivity(CocosActivity.class, gioco).setup();
		CocosActivity cocos = cc.get();
		// Ends one move over the solution in 25 seconds, so no star is earned. With a solution of
		// 6, for example, moves give 500 and the total is 525.
		cocos.fineGioco(soluzione + 1, soluzione, 1, 25, 0, 1, 0);
		Intent esito = shadowOf(cocos).getNextStartedActivity();
		EndGameActivity fine = Robolectric.buildActivity(EndGameActivity.class, esito).setup().get();
		assertEquals("Round 1", testo(fine, R.id.ed_messaggio));
		assertEquals("" + (soluzione - 1) * 100, testo(fine, R.id.ed_tv_mosse));
		assertEquals("25", testo(fine, R.id.ed_tv_secondi));
		assertEquals("0", testo(fine, R.id.ed_stella_colorata));
		final String totale = "" + ((soluzione - 1) * 100 + 25);
		assertEquals(totale, testo(fine, R.id.ed_tv_punti_totali));
		// Robolectric does not route results between activities, so EndGameActivity's result code
		// is handed back to CocosActivity by hand. Only then does CocosActivity finish and add the
		// round to the app's played rounds.
		fine.findViewById(R.id.ed_next).performClick();
		shadowOf(cocos).receiveResult(esito, shadowOf(fine).getResultCode(), null);
		assertTrue(cocos.isFinishing());
		assertTrue(app.getRoundGiocati().contains(partita.getListaRound().get(0)));
		cc.pause().stop();

		// The score reaches the server in the background. Waiting until the act-18 reply for this
		// match mentions anna makes the reopened screen load from the updated state.
		attendi(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return post("partita", "act", "18", "id", "" + partita.getId()).getExtraData().contains("anna");
			}
		});
		PartitaActivity dopo = apri(partita).get();
		// anna's total is now her round 1 points alone, and the round 1 row is shown, though bruno
		// has not played that round.
		assertEquals(totale, testo(dopo, R.id.ap_punteggio_p1));
		assertEquals(View.VISIBLE, dopo.findViewById(R.id.ap_linear_r1).getVisibility());
	}

	@Test
	public void mappaMancante() throws Exception {
		// The match's rounds are replaced by ids unrelated to its real rounds. Starting round 1
		// then finds no map and shows the no_mappa message in a dialog instead of launching the
		// game.
		partita.setListaRound(new java.util.LinkedList<Long>(Arrays.asList(999999L, 999998L, 999997L)));
		PartitaActivity a = apri(partita).get();
		a.findViewById(R.id.ap_round_1_play).performClick();
		final String noMappa = a.getString(R.string.no_mappa);
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				TextView t = (TextView) dialogo().findViewById(R.id.sd_messaggio);
				return dialogo().isShowing() && t != null && noMappa.equals(t.getText().toString());
			}
		});
	}

	/**
	 * anna plays every round in 5 moves, equal to the solution, and bruno in the given count.
	 * partita is then replaced by the server's completed copy from completata, so later screens
	 * see the final state.
	 */
	private void seiPunteggi(int mosseBruno) throws Exception {
		for (int r = 0; r < 3; r++) {
			gioca(partita, "anna", r, 5, 30);
			gioca(partita, "bruno", r, mosseBruno, 30);
		}
		partita = completata(partita.getId());
	}

	/** anna as player 2 (bruno's challenge) wins: her leaderboard score is a win's, as for player 1. */
	@Test
	public void fineDellaPartita() throws Exception {
		// bruno is the challenger here, so anna is player 2.
		partita = sfida("bruno", "anna");
		seiPunteggi(7);
		// A GamesClient holding one earlier leaderboard score of 100, plus 3 stored lives, is the
		// starting state that the win is measured against.
		GamesClient games = new GamesClient(app);
		app.setGamesClient(games);
		games.submitScore(app.getString(R.string.leaderboard_perpetua), 100);
		app.getEditor().putInt("numero_vite", 3);
		app.getEditor().commit();
		PartitaActivity a = apri(partita).get();
		assertEquals(a.getString(R.string.ap_vinto), testo(a, R.id.ap_esito_partita));
		assertEquals(a.getString(R.string.ap_rivincita), testo(a, R.id.ap_rivincita));
		// The win is booked asynchronously. Once the match id appears in ultimePartite, one life
		// has been added (3 to 4) and the win streak is 1.
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return app.getSettings().getString("ultimePartite", "").contains("" + partita.getId());
			}
		});
		assertEquals(4, app.getSettings().getInt("numero_vite", 0));
		assertEquals(1, app.getSettings().getInt("winStreak", 0));
		// 3000 a win, 1001 three perfect rounds, 300 for them, 100 the best so far
		assertEquals(4401, app.getSharedPreferences("play_services", 0).getLong("punteggio_" + app.getString(R.string.leaderboard_perpetua), 0));
		// Opening the finished match a second time must not book it twice, so lives and streak
		// stay unchanged.
		apri(partita);
		assertEquals(4, app.getSettings().getInt("numero_vite", 0));
		assertEquals(1, app.getSettings().getInt("winStreak", 0));
	}

	@Test
	public void chiVince() throws Exception {
		// Both players use 5 moves in every round, so each round ties and the match is a draw.
		seiPunteggi(5);
		PartitaActivity a = apri(partita).get();
		assertEquals(a.getString(R.string.ap_pareggio), testo(a, R.id.ap_esito_partita));
		// In a new match anna is the challenger. bruno's 4 moves score (10-4)*100 per round
		// against her (10-5)*100, so she has lost.
		partita = sfida("anna", "bruno");
		seiPunteggi(4);
		a = apri(partita).get();
		assertEquals(a.getString(R.string.ap_perso), testo(a, R.id.ap_esito_partita));
	}

	@Test
	public void abbandonaEAggiungiAmico() throws Exception {
		final PartitaActivity a = apri(partita).get();
		// The plus button asks to add the opponent as a friend. After confirming, anna's act-7
		// reply lists bruno and the button hides.
		a.findViewById(R.id.piu_due).performClick();
		dialogo().findViewById(R.id.sd_ok).performClick();
		attendi(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return post("utenti", "act", "7", "nick", "anna").getExtraData().contains("bruno");
			}
		});
		assertEquals(View.GONE, a.findViewById(R.id.piu_due).getVisibility());

		// While the match is still running, the rematch button reads as abandon. Confirming closes
		// the screen, and the completed list shows the match abandoned with bruno as winner.
		assertEquals(a.getString(R.string.ap_abbandona), testo(a, R.id.ap_rivincita));
		a.findViewById(R.id.ap_rivincita).performClick();
		dialogo().findViewById(R.id.sd_ok).performClick();
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		Partita abbandonata = completata(partita.getId());
		assertTrue(abbandonata.getAbbandonata());
		assertEquals("bruno", abbandonata.getVincitore());
	}

	@Test
	public void rivincitaECondivisione() throws Exception {
		// A logged-in Facebook account for anna and a finished match make both the share and the
		// rematch buttons active.
		LocalAccount.setUser("100", "Anna Rossi", "Anna", "anna.rossi", "female");
		LocalAccount.login();
		seiPunteggi(7);
		final PartitaActivity a = apri(partita).get();
		// The first share tap asks for publish permission by setting
		// pendingPublishReauthorization. The second opens the caption dialog, and confirming posts
		// exactly one photo with that caption.
		a.findViewById(R.id.ap_share_on_fb).performClick();
		assertTrue(MainActivity.pendingPublishReauthorization);
		a.findViewById(R.id.ap_share_on_fb).performClick();
		((EditText) dialogo().findViewById(R.id.dpf_messaggio)).setText("bella partita");
		dialogo().findViewById(R.id.sd_ok).performClick();
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				return LocalAccount.photos.size() == 1;
			}
		});
		assertEquals("bella partita", LocalAccount.photos.get(0).getString("caption"));

		// The rematch sends bruno a new request, which his act-11 list shows as coming from anna;
		// the dialog then says the rematch was sent.
		a.findViewById(R.id.ap_rivincita).performClick();
		attendi(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				String richieste = post("richieste", "act", "11", "idPlayerDST", "bruno").getExtraData();
				return richieste != null && richieste.contains("anna");
			}
		});
		final String inviata = a.getString(R.string.rivincita_inviata);
		attendi(new Callable<Boolean>() {
			public Boolean call() {
				TextView t = (TextView) dialogo().findViewById(R.id.sd_messaggio);
				return t != null && inviata.equals(t.getText().toString());
			}
		});
	}

	@Test
	public void condividereSenzaFacebook() throws Exception {
		// With no Facebook login, the share button on the match re-read from the completed list
		// after act 22 must not ask for publish permission.
		LocalAccount.reset();
		post("partita", "act", "22", "id", "" + partita.getId(), "nick", "anna");
		PartitaActivity a = apri(completata(partita.getId())).get();
		a.findViewById(R.id.ap_share_on_fb_abbandono).performClick();
		assertFalse(MainActivity.pendingPublishReauthorization);
	}
}
