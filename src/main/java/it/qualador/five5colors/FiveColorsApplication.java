/*
 * A process-wide holder that screens reach through getApplication. It loads three fonts at start,
 * then lazily creates and caches the default preferences, one shared editor, the achievement
 * stores and the checkers. The user is kept as JSON under MainActivity.UTENTE and parsed again
 * only when that text changes, and writes go through aggiornaUtente. Server calls run on
 * AsyncTasks that post name/value pairs with an act code. The lives refill is a repeating alarm
 * identified by CODICE_VITE, and the Facebook and Google fields are plain holders set by other
 * code.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;
import com.google.gson.Gson;

import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.AchievementChallengeChecker;
import it.qualador.five5colors.utils.AchievementPuzzleChecker;
import it.qualador.five5colors.utils.AchievementPuzzleStore;
import it.qualador.five5colors.utils.AchievementTimeKillerChecker;
import it.qualador.five5colors.utils.AchievementsChallengeStore;
import it.qualador.five5colors.utils.AchievementsTimekillerStore;
import it.qualador.five5colors.utils.Avatar;
import it.qualador.five5colors.utils.FacebookImageLoader;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.UpdateDialog;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The application: fonts, settings, the logged-in user, the Facebook state, the Google clients,
 * the achievements and the shared tasks of every screen.
 */
public class FiveColorsApplication extends Application {

	/**
	 * Loaded once in onCreate from the assets, and null before it runs.
	 */
	public static Typeface FACEBOOK, PROXIMA, PROXIMA_BOLD;
	// true while MainActivity is started: push messages show popups then
	public static boolean showPopup = false;

	/**
	 * ATTESA_VITA is 300000 ms, the five minutes between lives; CODICE_VITE is the request code
	 * that identifies the lives alarm's PendingIntent.
	 */
	static final int ATTESA_VITA = 300000, CODICE_VITE = 234324243;
	private SharedPreferences settings;
	/**
	 * One editor is reused by every write, so any commit also writes edits left pending by other
	 * callers.
	 */
	private SharedPreferences.Editor editor;
	private Utente utente;
	/**
	 * The last JSON seen in the settings, used to detect when the stored user has been rewritten.
	 */
	private String jsonUtente;
	private boolean loggedIn;
	private GraphUser currentFBUser;
	private List<GraphUser> friends;
	private GamesClient gamesClient;
	private AppStateClient appStateClient;
	private AchievementPuzzleStore achievementPuzzleStore;
	private AchievementsChallengeStore achievementsChallenge;
	private AchievementsTimekillerStore achievementsTk;
	private AchievementPuzzleChecker achievementPuzzleChecker;
	private AchievementChallengeChecker achievementsChallengeChecker;
	private AchievementTimeKillerChecker achievementTimeKillerChecker;
	/**
	 * Round ids are kept in memory only, so they are lost when the process ends.
	 */
	private List<Long> roundGiocati = new LinkedList<Long>(), roundAvversario = new LinkedList<Long>();

	@Override
	public void onCreate() {
		super.onCreate();
		FACEBOOK = Typeface.createFromAsset(getAssets(), "fonts/facebook.ttf");
		PROXIMA = Typeface.createFromAsset(getAssets(), "fonts/proxima.ttf");
		PROXIMA_BOLD = Typeface.createFromAsset(getAssets(), "fonts/proxima_bold.ttf");
	}

	public Typeface getFacebook() {
		return FACEBOOK;
	}

	/**
	 * Walks the tree depth-first and sets the font on every TextView, including subclasses such as
	 * Button; other views are skipped.
	 */
	public static void applyCustomFont(ViewGroup lista, Typeface font) {
		for (int i = 0; i < lista.getChildCount(); i++) {
			View v = lista.getChildAt(i);
			if (v instanceof ViewGroup)
				applyCustomFont((ViewGroup) v, font);
			else if (v instanceof TextView)
				((TextView) v).setTypeface(font);
		}
	}

	/**
	 * Only logs the name under the tag Traccia.
	 */
	public static void tracciaActivity(String nome) {
		Log.i("Traccia", nome);
	}

	/**
	 * Logs the four values joined by slashes, for example menu/click/play/1.
	 */
	public static void tracciaEvento(String categoria, String azione, String etichetta, long valore) {
		Log.i("Traccia", categoria + "/" + azione + "/" + etichetta + "/" + valore);
	}

	public static String getLoggedInKey() {
		return "LOGGED_IN";
	}

	public static String getCurrentFbUserKey() {
		return "CURRENT_FB_USER";
	}

	public static String getFriendsKey() {
		return "FRIENDS";
	}

	// IMPOSTAZIONI

	public SharedPreferences getSettings() {
		if (settings == null)
			settings = PreferenceManager.getDefaultSharedPreferences(this);
		return settings;
	}

	public SharedPreferences.Editor getEditor() {
		if (editor == null)
			editor = getSettings().edit();
		return editor;
	}

	/**
	 * Commits at once, which also writes any other edit pending on the shared editor.
	 */
	public void putBoolean(String chiave, boolean valore) {
		getEditor().putBoolean(chiave, valore);
		getEditor().commit();
	}

	public void saveSettings() {
		getEditor().commit();
	}

	// UTENTE

	/**
	 * The logged-in user, null when logged out. It is read again when the stored JSON has been
	 * rewritten by another piece of code.
	 */
	public Utente getUtente() {
		// If other code has rewritten the JSON, the text differs from jsonUtente and a new object
		// is parsed. Unchanged text returns the cached object, so in-memory edits survive until
		// aggiornaUtente stores them.
		String json = getSettings().getString(MainActivity.UTENTE, null);
		if (json == null)
			utente = null;
		else if (!json.equals(jsonUtente))
			utente = new Gson().fromJson(json, Utente.class);
		// Updated after the comparison, so the next call with the same text skips parsing.
		jsonUtente = json;
		return utente;
	}

	public void setUtente(Utente utente) {
		this.utente = utente;
		// Null logs the user out: the key is removed and jsonUtente cleared, so a later getUtente
		// returns null.
		if (utente == null) {
			getEditor().remove(MainActivity.UTENTE);
			getEditor().commit();
			jsonUtente = null;
		} else
			aggiornaUtente();
	}

	/**
	 * Stores the user locally.
	 */
	public void aggiornaUtente() {
		if (utente == null)
			return;
		// jsonUtente is set to the written text, so the next getUtente does not parse it again.
		jsonUtente = new Gson().toJson(utente);
		getEditor().putString(MainActivity.UTENTE, jsonUtente);
		getEditor().commit();
	}

	/**
	 * Same as aggiornaUtente().
	 */
	public void saveUtente() {
		aggiornaUtente();
	}

	/**
	 * A header (a LinearLayout with an ImageView and a TextView) shows the user's avatar and
	 * nick.
	 */
	public void aggiornaUtente(LinearLayout profilo) {
		// getUtente refreshes the utente field, which is then passed on directly.
		if (getUtente() != null)
			aggiornaUtentePartita(profilo, utente);
	}

	/**
	 * As above; on the main screen it also shows the logged-out state.
	 */
	public void aggiornaUtente(LinearLayout profilo, TextView nome) {
		if (getUtente() != null) {
			aggiornaUtentePartita(profilo, utente);
			nome.setText(utente.getNick());
		} else {
			// When logged out, the first ImageView gets the empty profile picture and the text
			// gets the login label.
			ImageView iv = cercaImmagine(profilo);
			if (iv != null)
				iv.setImageResource(R.drawable.profilevuoto);
			nome.setText(R.string.login_login);
		}
	}

	public void aggiornaUtentePartita(LinearLayout profilo, Utente u) {
		ImageView iv = cercaImmagine(profilo);
		// Avatar -1 loads the picture through FacebookImageLoader, and any other value picks a
		// built-in avatar. Without an ImageView, the avatar becomes the layout's background, even
		// for -1.
		if (iv != null) {
			if (u.getAvatar() == -1)
				new FacebookImageLoader(this).load(u, iv);
			else
				iv.setImageResource(Avatar.getAvatar(u.getAvatar(), false));
		} else
			profilo.setBackgroundResource(Avatar.getAvatar(u.getAvatar(), false));
		// Only the first direct TextView child gets the nick; nested views are not searched.
		for (int i = 0; i < profilo.getChildCount(); i++) {
			if (profilo.getChildAt(i) instanceof TextView) {
				((TextView) profilo.getChildAt(i)).setText(u.getNick());
				break;
			}
		}
	}

	/**
	 * Returns the first direct ImageView child, or null if there is none.
	 */
	private ImageView cercaImmagine(ViewGroup profilo) {
		for (int i = 0; i < profilo.getChildCount(); i++) {
			if (profilo.getChildAt(i) instanceof ImageView)
				return (ImageView) profilo.getChildAt(i);
		}
		return null;
	}

	/**
	 * Sends the user to the server (act 1) in the background.
	 */
	public void callAggiornaUtenteTask() {
		// The user is read on the calling thread before the task starts; when logged out, nothing
		// is sent.
		final Utente u = getUtente();
		if (u == null)
			return;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				List<NameValuePair> parametri = new ArrayList<NameValuePair>();
				parametri.add(new BasicNameValuePair("act", "1"));
				parametri.add(new BasicNameValuePair("Utente", new Gson().toJson(u)));
				try {
					// The answer is ignored, and failures are only logged.
					RestClient.doPostEccezione("http://gameserver.example/utenti", parametri, RispostaServer.class);
				} catch (IOException e) {
					Log.e("AggiornaUtente", e.toString());
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Sends this version to the server (act 23); an answer of -1 means it is out of date, and
	 * UpdateDialog shows the server's text.
	 */
	public void checkForUpdates(final Activity activity) {
		new AsyncTask<Void, Void, RispostaServer>() {
			@Override
			protected RispostaServer doInBackground(Void... params) {
				List<NameValuePair> parametri = new ArrayList<NameValuePair>();
				parametri.add(new BasicNameValuePair("act", "23"));
				// The version code is sent as text.
				parametri.add(new BasicNameValuePair("versione", "" + MainActivity.VERSION_CODE));
				try {
					return RestClient.doPostEccezione("http://gameserver.example/utenti", parametri, RispostaServer.class);
				} catch (IOException e) {
					// A network error yields null, which onPostExecute skips.
					return null;
				}
			}

			@Override
			protected void onPostExecute(RispostaServer risposta) {
				// The dialog is skipped when the activity is already finishing.
				if (risposta != null && risposta.getCodice() == -1 && !activity.isFinishing())
					new UpdateDialog(activity, risposta.getExtraData()).show();
			}
		}.execute();
	}

	// FACEBOOK

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public GraphUser getCurrentFBUser() {
		return currentFBUser;
	}

	public void setCurrentFBUser(GraphUser currentFBUser) {
		this.currentFBUser = currentFBUser;
	}

	public List<GraphUser> getFriends() {
		return friends;
	}

	public void setFriends(List<GraphUser> friends) {
		this.friends = friends;
	}

	/**
	 * Each friend becomes its raw JSON text; setFriends must have been called first, or the loop
	 * throws NullPointerException.
	 */
	public ArrayList<String> getFriendsAsArrayListOfStrings() {
		ArrayList<String> lista = new ArrayList<String>();
		for (GraphUser amico : friends)
			lista.add(amico.getInnerJSONObject().toString());
		return lista;
	}

	/**
	 * Linear search by id that returns null when no friend matches; it has the same precondition
	 * on friends.
	 */
	public GraphUser getFriendByID(String id) {
		for (GraphUser amico : friends) {
			if (amico.getId().equals(id))
				return amico;
		}
		return null;
	}

	/**
	 * The post of the first start on the user's feed, once a session may publish.
	 */
	public void publishStoryOnMyFeed() {
		Session session = Session.getActiveSession();
		// Does nothing without an open session that holds publish_actions.
		if (session == null || !session.isOpened() || !session.getPermissions().contains("publish_actions"))
			return;
		Bundle postParams = new Bundle();
		postParams.putString("name", getString(R.string.fb_name));
		postParams.putString("caption", getString(R.string.fb_caption));
		postParams.putString("description", getString(R.string.fb_description));
		postParams.putString("link", getString(R.string.fb_link));
		postParams.putString("picture", getString(R.string.fb_picture));
		// The post is sent asynchronously without a callback, and spammato is stored right away
		// whether or not the post succeeds.
		new RequestAsyncTask(new Request(session, "me/feed", postParams, HttpMethod.POST, null)).execute();
		putBoolean("spammato", true);
	}

	// GOOGLE

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public void setGamesClient(GamesClient gamesClient) {
		this.gamesClient = gamesClient;
	}

	public AppStateClient getAppStateClient() {
		return appStateClient;
	}

	public void setAppStateClient(AppStateClient appStateClient) {
		this.appStateClient = appStateClient;
	}

	public void submitScore(String leaderboardId, long punteggio) {
		// Scores are dropped while no games client has been set.
		if (gamesClient != null)
			gamesClient.submitScore(leaderboardId, punteggio);
	}

	// ACHIEVEMENTS

	public AchievementPuzzleStore getAchievementPuzzleStore() {
		// Each store is parsed from the settings on first use and cached afterwards, so later
		// changes to the stored JSON are not read again.
		if (achievementPuzzleStore == null)
			achievementPuzzleStore = carica("ACHIEVEMENTS_PUZZLE", AchievementPuzzleStore.class);
		return achievementPuzzleStore;
	}

	public AchievementsChallengeStore getAchievementsChallenge() {
		if (achievementsChallenge == null)
			achievementsChallenge = carica("ACHIEVEMENTS_CHALLENGE", AchievementsChallengeStore.class);
		return achievementsChallenge;
	}

	public AchievementsTimekillerStore getAchievementsTk() {
		if (achievementsTk == null)
			achievementsTk = carica("ACHIEVEMENTS", AchievementsTimekillerStore.class);
		return achievementsTk;
	}

	/**
	 * A missing key parses from {} into an empty object of the given class.
	 */
	private <T> T carica(String chiave, Class<T> classe) {
		return new Gson().fromJson(getSettings().getString(chiave, "{}"), classe);
	}

	/**
	 * Each checker is created once with this application and reused.
	 */
	public AchievementPuzzleChecker getAchievementPuzzleChecker() {
		if (achievementPuzzleChecker == null)
			achievementPuzzleChecker = new AchievementPuzzleChecker(this);
		return achievementPuzzleChecker;
	}

	public AchievementChallengeChecker getAchievementsChallengeChecker() {
		if (achievementsChallengeChecker == null)
			achievementsChallengeChecker = new AchievementChallengeChecker(this);
		return achievementsChallengeChecker;
	}

	public AchievementTimeKillerChecker getAchievementTimeKillerChecker() {
		if (achievementTimeKillerChecker == null)
			achievementTimeKillerChecker = new AchievementTimeKillerChecker(this);
		return achievementTimeKillerChecker;
	}

	// VITE

	/**
	 * Starts the refill of lives, unless it is running: one life every 5 minutes (LivesReceiver),
	 * the first at attesa_vita.
	 */
	public void startServizioVite() {
		Intent intent = new Intent(this, LivesReceiver.class);
		// FLAG_NO_CREATE returns an existing PendingIntent without making one, so a non-null
		// answer means the alarm is already set and nothing is rescheduled.
		if (PendingIntent.getBroadcast(this, CODICE_VITE, intent, PendingIntent.FLAG_NO_CREATE) != null)
			return;
		// The first life is due five minutes from now, and that time is stored as attesa_vita.
		long prossima = System.currentTimeMillis() + ATTESA_VITA;
		getEditor().putLong("attesa_vita", prossima);
		getEditor().commit();
		// RTC alarms do not wake the device; after the first one, they repeat every ATTESA_VITA.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, CODICE_VITE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, prossima, ATTESA_VITA, pendingIntent);
	}

	// FILE

	public String readFromFile(String nome) throws IOException {
		// Reads the app's private file in 1 KB chunks and decodes it as UTF-8; a missing file
		// throws FileNotFoundException.
		InputStream in = openFileInput(nome);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int letti; (letti = in.read(buf)) != -1;)
			out.write(buf, 0, letti);
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Writes a file of the app, or the file at an absolute path.
	 */
	public void writeToFile(String dati, String nome) {
		try {
			// A leading slash selects an absolute path; any other name is a private app file,
			// which is replaced.
			OutputStream out = nome.startsWith("/") ? new FileOutputStream(new File(nome)) : openFileOutput(nome, Context.MODE_PRIVATE);
			out.write(dati.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// Write errors are only logged, so the caller cannot tell whether the file was
			// written.
			Log.e("writeToFile", e.toString());
		}
	}

	// ROUND

	public void addRoundAvversario(Long idRound) {
		roundAvversario.add(idRound);
	}

	public List<Long> getRoundGiocati() {
		return roundGiocati;
	}

	public List<Long> getRoundAvversario() {
		return roundAvversario;
	}
}
