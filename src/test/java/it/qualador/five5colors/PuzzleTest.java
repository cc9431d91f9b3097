/*
 * Exercises puzzle mode with Robolectric: MainActivity's puzzle button, the tutorial, and
 * PuzzleActivity's difficulty, world and level grid. It also covers CocosActivity playing levels
 * and reacting to EndGameActivity's buttons. Level progress lives in the database DBHelper opens,
 * and some tests write it directly with Schema before opening a screen. Started activities come
 * from the application shadow through aperta, and results are handed back by hand with premi or
 * receiveResult. A level's stars are 3 minus the err value stored or reported, so -1 gives 4 stars
 * and 3 gives 0.
 */
package it.qualador.five5colors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.LocalAccount;
import com.google.android.gms.games.GamesClient;

import gameserver.GameServer;

import it.qualador.five5colors.adapters.Schema;
import it.qualador.five5colors.fragments.FragmentMondi;
import it.qualador.five5colors.utils.DBHelper;
import it.qualador.five5colors.utils.PuzzleDialog;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Puzzle mode from the main menu, with the database the app makes, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	/**
	 * Static so the static helpers can read it; it is set again before each test.
	 */
	static FiveColorsApplication app;

	/** A user past the intro tutorial and the first Google prompt, without sound or Facebook. */
	@Before
	public void prepara() throws Exception {
		GameServer.start();
		app = (FiveColorsApplication) RuntimeEnvironment.getApplication();
		app.putBoolean(MainActivity.MOSTRARE_TUTORIAL, false);
		app.putBoolean("primoLancio", false);
		app.putBoolean("AUDIO_ABILITATO", false);
		// LocalAccount is static and reset, so no Facebook login carries over from another test.
		LocalAccount.reset();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last screen of this kind started since the last look. */
	static Intent aperta(Class<?> schermata) {
		Intent trovata = null;
		// Drains every Intent started through the application and keeps the last one for this
		// class. Other screens started meanwhile are dropped too, so later calls only see newer
		// starts.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(schermata.getName()))
				trovata = i;
		assertNotNull(schermata.getSimpleName(), trovata);
		return trovata;
	}

	static String testo(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The game the engine was handed. */
	static android.os.Bundle gioco(CocosActivity c) {
		// The Bundle held by the engine view, the first child of cocos_relative. Reading it tells
		// which schema is loaded, and its identity tells whether it was replaced.
		return ((Cocos2dxGLSurfaceView) ((ViewGroup) c.findViewById(R.id.cocos_relative)).getChildAt(0)).getGioco();
	}

	/** The end of a game as the engine reports it: the EndGameActivity that CocosActivity starts. */
	static Intent fine(CocosActivity c, int mosse, int soluzione, int stelline, long punti) {
		c.fineGioco(mosse, soluzione, stelline, 40, punti, 1, 0);
		// CocosActivity starts EndGameActivity for a result, so the Intent is taken from the
		// for-result queue.
		Intent i = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(EndGameActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	static EndGameActivity fineGioco(CocosActivity c, int mosse, int soluzione, int stelline, long punti) {
		return Robolectric.buildActivity(EndGameActivity.class, fine(c, mosse, soluzione, stelline, punti)).setup().get();
	}

	/** The player's button on EndGameActivity, its result handed back to the game screen. */
	static void premi(CocosActivity c, EndGameActivity e, int bottone) {
		e.findViewById(bottone).performClick();
		assertTrue(e.isFinishing());
		// EndGameActivity's own Intent is passed as the request Intent, with the result code that
		// the clicked button set.
		shadowOf(c).receiveResult(e.getIntent(), shadowOf(e).getResultCode(), null);
	}

	static View cella(PuzzleActivity p, int posizione) {
		GridView griglia = (GridView) p.findViewById(R.id.fs_griglia);
		// A fresh row view is built each time, so its listener reflects the adapter's current
		// data; a locked level's button has none.
		return griglia.getAdapter().getView(posizione, null, griglia).findViewById(R.id.gsi_button);
	}

	@Test
	public void unLivelloGiocatoDalMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		main.findViewById(R.id.am_puzzle).performClick();
		// The first puzzle tap opens the tutorial. Ticking the box and pressing OK turns the
		// tutorial off and opens PuzzleActivity; that start is drained here, so the next tap is
		// checked on its own.
		TutorialPuzzleActivity t = Robolectric.buildActivity(TutorialPuzzleActivity.class, aperta(TutorialPuzzleActivity.class)).setup().get();
		((CheckBox) t.findViewById(R.id.checkBox1)).setChecked(true);
		t.findViewById(R.id.at_ok_button).performClick();
		assertFalse(app.getSettings().getBoolean("MOSTRARE_TUTORIAL_PUZZLE", true));
		aperta(PuzzleActivity.class);
		main.findViewById(R.id.am_puzzle).performClick();

		// The second tap goes straight to PuzzleActivity, and a new user starts with 5 lives.
		ActivityController<PuzzleActivity> pc = Robolectric.buildActivity(PuzzleActivity.class, aperta(PuzzleActivity.class)).setup();
		PuzzleActivity p = pc.get();
		assertEquals("5", testo(p, R.id.ap_numero_vite));
		p.findViewById(R.id.livelli_facile).performClick();
		idle();
		p.findViewById(R.id.mondo_uno).performClick();
		idle();
		// At the start only level 1 of easy world 1 is playable.
		assertFalse(cella(p, 1).hasOnClickListeners());
		cella(p, 0).performClick();

		Intent avvio = aperta(CocosActivity.class);
		assertEquals(2, avvio.getIntExtra("modalita", 0));
		ActivityController<CocosActivity> cc = Robolectric.buildActivity(CocosActivity.class, avvio).setup();
		CocosActivity c = cc.get();
		assertTrue(CocosActivity.inFront);
		assertEquals(1, gioco(c).getInt("schema"));
		// Level 1 ends in 7 moves on a solution of 8 with err -1, which is 4 stars. Score and
		// moves show as given, and the database is flagged as changed.
		EndGameActivity e = fineGioco(c, 7, 8, -1, 1234);
		assertEquals("1234", testo(e, R.id.ed_tv_punteggio));
		assertEquals("7/8", testo(e, R.id.ed_tv_mosse));
		assertTrue(app.getSettings().getBoolean(MainActivity.DATABASE_MODIFICATO, false));
		// Next loads schema 2 into the same CocosActivity.
		premi(c, e, R.id.ed_next);
		assertEquals(2, gioco(c).getInt("schema"));

		// Level 2 ends in 12 moves with err 3, which is 0 stars. It costs a life (5 to 4), and
		// next after it closes the game.
		e = fineGioco(c, 12, 8, 3, 0);
		assertEquals(4, app.getSettings().getInt("numero_vite", 5));
		premi(c, e, R.id.ed_next);
		assertTrue(c.isFinishing());
		// Pausing CocosActivity clears the static inFront flag it set on start.
		cc.pause();
		assertFalse(CocosActivity.inFront);

		// Resuming the puzzle screen rereads lives and stars. 4/46 is level 1's 4 stars plus level
		// 2's 0; level 2 is now open and level 3 stays locked.
		pc.pause().resume();
		assertEquals("4", testo(p, R.id.ap_numero_vite));
		assertEquals("4/46", testo(p, R.id.ap_schemi_text));
		assertTrue(cella(p, 1).hasOnClickListeners());
		assertFalse(cella(p, 2).hasOnClickListeners());

		// With no lives left, tapping a level opens LivesActivity with the no flag instead of the
		// game.
		PuzzleActivity.numeroVite = 0;
		cella(p, 1).performClick();
		assertTrue(aperta(LivesActivity.class).getBooleanExtra("no", false));
	}

	/** Gives each level of difficolta/mondo its stars (3 - err). */
	static void gioca(SQLiteDatabase db, int difficolta, int mondo, int stelle) {
		for (int n = 1; n <= 15; n++) {
			// Each level is inserted with its number as text, then given 100 points and err 3 -
			// stelle.
			Schema.insertLivello(db, difficolta, mondo, n, n + "", "false", 0, 0);
			Schema.updateLivello(db, difficolta, mondo, n, 100, 3 - stelle);
		}
	}

	@Test
	public void sogliePerDifficoltaEMondi() {
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		for (int m = 1; m <= 6; m++)
			gioca(db, 1, m, 2);
		gioca(db, 2, 1, 2);
		// all 90 easy levels done with 180 stars: normal stays locked until 210
		PuzzleActivity p = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
		p.findViewById(R.id.livelli_normale).performClick();
		// The refusal is a dialog whose message names the easy difficulty and the 210 stars
		// needed.
		String messaggio = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sd_messaggio)).getText().toString();
		assertTrue(messaggio, messaggio.contains("easy") && messaggio.contains("210"));
		// At err 0, worlds 1 and 2 raise 30 levels from 2 to 3 stars. That gives 180 + 30 = 210,
		// so normal opens on its world list.
		for (int m = 1; m <= 2; m++)
			for (int n = 1; n <= 15; n++)
				Schema.updateLivello(db, 1, m, n, 100, 0);
		// A new PuzzleActivity is built so the stars are read from the database again.
		p = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
		p.findViewById(R.id.livelli_normale).performClick();
		idle();
		assertTrue(p.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof FragmentMondi);

		// normal, world 2: 30 stars in world 1 of the 33 it needs
		p.findViewById(R.id.mondo_due).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof PuzzleDialog);
		assertEquals("33", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dp_numero_stelle)).getText().toString());
		// Three normal world 1 levels go from 2 to 3 stars, so 30 + 3 = 33, exactly what world 2
		// needs.
		for (int n = 1; n <= 3; n++)
			Schema.updateLivello(db, 2, 1, n, 100, 0);
		// Back leaves the world screen. Normal and world 2 are then chosen again so the unlock is
		// reread, and the level fragment opens with mondo 2.
		p.onBackPressed();
		idle();
		p.findViewById(R.id.livelli_normale).performClick();
		idle();
		p.findViewById(R.id.mondo_due).performClick();
		idle();
		assertEquals(2, p.getSupportFragmentManager().findFragmentById(R.id.frag_container).getArguments().getInt("mondo"));

		// a world with 45 stars: the perfect achievement
		app.setGamesClient(new GamesClient(app));
		// Two backs return to the difficulty choice. Easy world 1 holds 15 levels at 3 stars, and
		// with the GamesClient set the achievement lands in the play_services preferences.
		p.onBackPressed();
		p.onBackPressed();
		idle();
		p.findViewById(R.id.livelli_facile).performClick();
		idle();
		p.findViewById(R.id.mondo_uno).performClick();
		idle();
		assertEquals("45/46", testo(p, R.id.ap_schemi_text));
		assertTrue(app.getSharedPreferences("play_services", 0).getBoolean("sbloccato_" + app.getString(R.string.achievement_perfect_puzzle), false));
	}

	static Intent livello(int stelline, int punteggio, int schema) {
		// Opens CocosActivity on level 1 of world 1 in mode 2, with the given schema, stelline and
		// punteggio extras.
		Intent i = new Intent(app, CocosActivity.class);
		i.putExtra("modalita", 2);
		i.putExtra("mondo", 1);
		i.putExtra("livello", 1);
		i.putExtra("schema", schema);
		i.putExtra("stelline", stelline);
		i.putExtra("punteggio", punteggio);
		return i;
	}

	@Test
	public void siTieneIlRisultatoMiglioreEICodiciDiRitorno() {
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		Schema.insertLivello(db, 1, 1, 3, "3", "false", 0, 0);
		// The stored best for level 3 is 500 points at err 1, which is 2 stars.
		Schema.updateLivello(db, 1, 1, 3, 500, 1);
		CocosActivity c = Robolectric.buildActivity(CocosActivity.class, livello(2, 500, 3)).setup().get();
		// None of these beats it. err 2 is only 1 star despite 900 points, err 1 ties at 2 stars
		// with just 400, and err 5 gives no more stars. So 2 stars and 500 points remain.
		fine(c, 9, 8, 2, 900);
		fine(c, 9, 8, 1, 400);
		fine(c, 9, 8, 5, 900);
		assertEquals(2, Schema.getStelleSchema(db, 1, 1, 3));
		assertEquals(500, Schema.getPunti(db, 1));
		// The same 2 stars with 700 > 500 points replaces the points, so stars are compared first
		// and points settle a tie.
		fine(c, 9, 8, 1, 700);
		assertEquals(700, Schema.getPunti(db, 1));
		// 7 moves on 8 at err -1 raises the level to 4 stars.
		Intent f = fine(c, 7, 8, -1, 600);
		assertEquals(4, Schema.getStelleSchema(db, 1, 1, 3));

		android.os.Bundle prima = gioco(c);
		// Result code 0 replays: schema 3 is loaded again, in a new Bundle.
		shadowOf(c).receiveResult(f, 0, null);
		assertEquals(3, gioco(c).getInt("schema"));
		assertTrue(prima != gioco(c));
		// next after a failed level closes
		shadowOf(c).receiveResult(fine(c, 9, 8, 4, 0), 1, null);
		assertTrue(c.isFinishing());

		// Schema 15, the last of the 15 levels a world gets in gioca, closes on next even when
		// solved in exactly 8 moves.
		c = Robolectric.buildActivity(CocosActivity.class, livello(0, 0, 15)).setup().get();
		shadowOf(c).receiveResult(fine(c, 8, 8, 0, 100), 1, null);
		assertTrue(c.isFinishing());
	}

	@Test
	public void unMondoAppenaSbloccatoTornaVerde() {
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		gioca(db, 1, 1, 1); // 15 stars of the 30 world 2 needs
		ActivityController<PuzzleActivity> pc = Robolectric.buildActivity(PuzzleActivity.class).setup();
		pc.get().findViewById(R.id.livelli_facile).performClick();
		idle();
		// The same world view is checked before and after, so the resume must update it in place.
		View mondo2 = pc.get().findViewById(R.id.mondo_due);
		assertEquals(R.drawable.grigio_puzzle, shadowOf(mondo2.getBackground()).getCreatedFromResId());
		gioca(db, 1, 1, 3); // 45, back from the game
		// Pausing and resuming PuzzleActivity rereads the stars, so world 2 turns from grey to
		// green without reopening the world list.
		pc.pause().resume();
		assertEquals(R.drawable.verde_puzzle, shadowOf(mondo2.getBackground()).getCreatedFromResId());
	}
}
