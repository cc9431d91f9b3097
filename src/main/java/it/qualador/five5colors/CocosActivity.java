/*
 * Hosts one game in a cocos2d-x surface, starts it from the Intent's extras, and receives the
 * outcome through fineGioco. fineGioco forwards the result to EndGameActivity and records it
 * according to the mode. Challenge rounds are posted to the server, and puzzle bests go to the
 * local database. Time-killer counts and achievements are updated, and the tutorial flag is
 * cleared. The end screen's result code then decides whether to replay, move to the next scheme or
 * finish. stelline and punteggio hold the saved best of the current scheme, and each finished game
 * is compared against them.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.gson.Gson;

import it.qualador.five5colors.adapters.Schema;
import it.qualador.five5colors.mymodels.Punteggio;
import it.qualador.five5colors.utils.AchievementTimeKillerChecker;
import it.qualador.five5colors.utils.DBHelper;
import it.qualador.five5colors.utils.MusicManager;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Schermata di gioco: consegna la partita al motore cocos2d-x e ne registra l'esito.
 * modalita: 1 challenge, 2 puzzle, 3 time killer, 4 tutorial.
 */
public class CocosActivity extends Activity {
	/**
	 * Static flag set in onResume and cleared in onPause, so other code can tell whether this
	 * screen is in the foreground.
	 */
	public static boolean inFront;
	/**
	 * Request code that onActivityResult matches to recognise the return from EndGameActivity.
	 */
	private static final int FINE_GIOCO = 1;

	private FiveColorsApplication application;
	private Cocos2dxGLSurfaceView motore;
	/**
	 * stelline holds stars on the saved scale, where higher is better; esito holds the engine's
	 * last raw result, where lower is better.
	 */
	private int modalita, mondo, livello, schema, stelline, esito;
	private long punteggio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cocosgame);
		application = (FiveColorsApplication) getApplication();
		Intent intent = getIntent();
		// When extras are missing, the game falls back to puzzle mode, world 1, level 1, scheme 1
		// and no saved best.
		modalita = intent.getIntExtra("modalita", 2);
		mondo = intent.getIntExtra("mondo", 1);
		livello = intent.getIntExtra("livello", 1);
		schema = intent.getIntExtra("schema", 1);
		stelline = intent.getIntExtra("stelline", 0);
		// The score arrives as an int extra and is widened to long.
		punteggio = intent.getIntExtra("punteggio", 0);
		motore = new Cocos2dxGLSurfaceView(this);
		((ViewGroup) findViewById(R.id.cocos_relative)).addView(motore);
		avviaGioco();
	}

	private void avviaGioco() {
		// Copies every original extra, then overrides the values this activity may have changed,
		// such as the scheme after advancing or a new best after saving.
		Bundle gioco = new Bundle(getIntent().getExtras());
		gioco.putInt("modalita", modalita);
		gioco.putInt("schema", schema);
		gioco.putInt("stelline", stelline);
		// The score is narrowed back to int for the engine.
		gioco.putInt("punteggio", (int) punteggio);
		// Challenge mode also passes the number of balls chosen in the challenge settings,
		// defaulting to 1.
		if (modalita == 1)
			gioco.putInt("palle", application.getSettings().getInt(SettaggiSfidaActivity.PALLE_CHALLENGE, 1));
		motore.avvia(gioco);
		// The loading view is hidden as soon as the engine has been given the game.
		findViewById(R.id.ccg_loading).setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		inFront = true;
		// Music plays only when the audio setting is on, which defaults to true; onPause pauses it
		// every time.
		if (application.getSettings().getBoolean("AUDIO_ABILITATO", true)) {
			MusicManager.start(this, 1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		inFront = false;
		MusicManager.pause();
	}

	/**
	 * Chiamato dal motore alla fine di una partita, con l'esito.
	 * 
	 * @param mosse mosse giocate
	 * @param mosseSoluzione mosse della soluzione
	 * @param stelline 0 (o -1, soluzione battuta) tre stelle, 1 due, 2 una, oltre 2 fallito;
	 *            time killer: le stelle prese nel giro
	 * @param secondi secondi rimasti dei 60 (challenge: anche i punti tempo)
	 * @param punti punteggio
	 * @param schemiGiocati schemi giocati (time killer)
	 * @param perfettiDiFila schemi di fila risolti con le mosse della soluzione (time killer)
	 */
	public void fineGioco(int mosse, int mosseSoluzione, int stelline, int secondi, long punti, int schemiGiocati, int perfettiDiFila) {
		// The raw result is kept so that onActivityResult can decide from it whether to advance.
		esito = stelline;
		Intent intent = new Intent(this, EndGameActivity.class);
		intent.putExtra("modalita", modalita);
		intent.putExtra("numeroMieMosse", mosse);
		intent.putExtra("numeroMosse", mosseSoluzione);
		intent.putExtra("numeroStelline", stelline);
		intent.putExtra("countdown", secondi);
		intent.putExtra("punteggio", punti);
		// The end screen gets the scheme number minus one, so scheme 1 is sent as 0.
		intent.putExtra("numeroSchema", schema - 1);
		intent.putExtra("tkGiocati", schemiGiocati);
		switch (modalita) {
			case 1:
				// In challenge mode, the solution move count from the launching Intent replaces
				// the engine's value, falling back to that value when the extra is missing. The
				// replaced count is also what salvaRound uploads.
				mosseSoluzione = getIntent().getIntExtra("numeroMosse", mosseSoluzione);
				intent.putExtra("numeroMosse", mosseSoluzione);
				intent.putExtra("tempo", secondi);
				intent.putExtra("numeroRound", getIntent().getIntExtra("numeroRound", 1));
				salvaRound(mosse, mosseSoluzione, secondi);
				break;
			case 2:
				// The raw result becomes stars as 3 minus it: 0 gives 3, -1 gives 4, 1 gives 2 and
				// 2 gives 1.
				salvaLivello(3 - stelline, punti);
				// Solving in fewer moves than the solution calls smarter on the puzzle checker,
				// while prime receives every score.
				if ( mosse < mosseSoluzione ) {
					application.getAchievementPuzzleChecker().smarter();
				}
				application.getAchievementPuzzleChecker().prime(punti);
				break;
			case 3:
				// Counts the time-killer games played in the settings by reading, incrementing and
				// committing through the shared editor.
				application.getEditor().putInt("partiteGiocate_3", application.getSettings().getInt("partiteGiocate_3", 0) + 1);
				application.getEditor().commit();
				// The time-killer checker is given the seconds left, the perfect streak and the
				// stars of the run.
				AchievementTimeKillerChecker checker = application.getAchievementTimeKillerChecker();
				checker.unlockImmortal(secondi);
				checker.unlockMrPerfect(perfettiDiFila);
				checker.slowlyButSurely(stelline);
				if ( mosse < mosseSoluzione ) {
					checker.smarter();
				}
				break;
			case 4:
				// Finishing the tutorial stores MOSTRARE_TUTORIAL as false and commits it.
				application.putBoolean(MainActivity.MOSTRARE_TUTORIAL, false);
				break;
		}
		// onActivityResult continues the flow once EndGameActivity returns with FINE_GIOCO.
		startActivityForResult(intent, FINE_GIOCO);
	}

	/** Registra il livello solo se l'esito supera il migliore salvato. */
	private void salvaLivello(int stelle, long punti) {
		// Saves only on an improvement: more stars, or equal stars with a higher score. For
		// example, with 2 stars and 500 points saved, a new result of 2 stars and 600 saves, but 2
		// stars and 400 does not.
		if ( stelle > stelline || (stelle == stelline && punti > punteggio) ) {
			SQLiteDatabase db = new DBHelper(this).getWritableDatabase();
			Schema.updateLivello(db, livello, mondo, schema, punti, esito);
			db.close();
			// The database change is flagged in the settings, and the fields take the new best so
			// a replay compares against it.
			application.putBoolean(MainActivity.DATABASE_MODIFICATO, true);
			stelline = stelle;
			punteggio = punti;
		}
	}

	private void salvaRound(int mosse, int mosseSoluzione, int secondi) {
		// A missing idRound defaults to 0.
		Long idRound = getIntent().getLongExtra("idRound", 0);
		String nick = application.getUtente().getNick();
		Punteggio p = new Punteggio();
		// The id joins the nick, the round id and the moves, for example nick-42-17, so two sends
		// with the same moves in one round share an id.
		p.setId(nick + "-" + idRound + "-" + mosse);
		p.setIdPlayer(nick);
		p.setPunteggio(mosse);
		p.setTempo(secondi);
		p.setNumeroMosseSoluzione(mosseSoluzione);
		p.setIdRound(idRound);
		// The round is marked as played in memory before the upload, whether or not the upload
		// succeeds.
		application.getRoundGiocati().add(idRound);
		new InviaPunteggioTask().execute(p);
	}

	/** Invia al server il punteggio del round (act 12). */
	private static class InviaPunteggioTask extends AsyncTask<Punteggio, Integer, RispostaServer> {
		@Override
		protected RispostaServer doInBackground(Punteggio... p) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "12"));
			params.add(new BasicNameValuePair("Punteggio", new Gson().toJson(p[0])));
			try {
				// An IOException is logged and turned into an answer with code -1; the task has no
				// onPostExecute, so no answer is read.
				return RestClient.doPostEccezione("http://game-backend.example/partita", params, RispostaServer.class);
			} catch (IOException e) {
				Log.e("CocosActivity", "punteggio non inviato", e);
				return new RispostaServer(-1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results of any other request are ignored.
		if ( requestCode != FINE_GIOCO ) {
			return;
		}
		switch (resultCode) {
			// Codes 0 and 4 replay the same scheme against the current best.
			case 0:
			case 4:
				avviaGioco();
				break;
			case 1:
				// Code 1 moves to the next scheme only in puzzle mode, when the raw result was at
				// most 2 and the scheme is below 15. For example, scheme 14 moves on to 15, while
				// scheme 15 finishes.
				if ( modalita == 2 && esito <= 2 && schema < 15 ) {
					schema++;
					// The next scheme's saved best is loaded before restarting, so salvaLivello
					// compares against the right record.
					caricaSchema();
					avviaGioco();
				}
				else {
					finish();
				}
				break;
			// Code 2 or any other code closes the game.
			default:
				finish();
				break;
		}
	}

	/** Legge stelle e punteggio salvati dello schema corrente. */
	private void caricaSchema() {
		// Scans every scheme of the world and level and keeps the row whose number matches; with
		// no match, both values stay 0.
		SQLiteDatabase db = new DBHelper(this).getReadableDatabase();
		Cursor cursor = Schema.getSchemi(db, mondo, livello);
		stelline = 0;
		punteggio = 0;
		while (cursor.moveToNext()) {
			if ( cursor.getInt(cursor.getColumnIndex(Schema.NUMERO)) == schema ) {
				stelline = cursor.getInt(cursor.getColumnIndex(Schema.STELLE));
				punteggio = cursor.getInt(cursor.getColumnIndex(Schema.PUNTEGGIO));
			}
		}
		cursor.close();
		db.close();
	}
}
