/*
 * Shows a two-player, three-round online match. It decodes the match passed as JSON in the
 * launching intent, draws both players, and reloads every round score from the server through
 * DatiRoundTask. DatiRoundTask feeds each score into aggiorna, which fills the progress bars, the
 * stars and the running totals. The playable round follows the count of scores received (two per
 * round), and six scores end the match, after which ChiudiPartitaTask applies streaks, lives and
 * leaderboard points once per match id, tracked in the ultimePartite list kept in the application
 * settings. Local broadcasts received between onStart and onStop trigger score reloads and chat
 * badges, while other tasks fetch the opponent's avatar and the round map, add a friend, abandon
 * the match, send a rematch or post a screenshot through the Facebook session.
 */
package it.qualador.five5colors;

import static it.qualador.five5colors.FiveColorsApplication.FACEBOOK;
import static it.qualador.five5colors.FiveColorsApplication.PROXIMA;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.OnLeaderboardScoresLoadedListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.five5colors.chat.ChatActivity;
import it.qualador.five5colors.chat.OneComment;
import it.qualador.five5colors.mymodels.Mappa;
import it.qualador.five5colors.mymodels.Partita;
import it.qualador.five5colors.mymodels.Punteggio;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.AchievementChallengeChecker;
import it.qualador.five5colors.utils.Bandiere;
import it.qualador.five5colors.utils.DialogProgressBar;
import it.qualador.five5colors.utils.Effect;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.StandardDialog;
import it.qualador.five5colors.utils.TextProgressBar;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The inner AsyncTask classes read and write this activity's fields directly, so running tasks
 * depend on the state prepared by onCreate and onResume.
 */
public class PartitaActivity extends Activity {
	
	/**
	 * Request code attached to the Facebook publish-permission request started in
	 * requestPublishPermissions.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	/**
	 * Divisor for the minimum bar fill: a round score at or below max / solution moves draws the
	 * bar at max / 4, e.g. max 1050 gives a fill of 262.
	 */
	public static final int COSTANTE_PROGRESS = 4;
	/**
	 * Two bars per round, one for each player; aggiorna gives each bar its own maximum.
	 */
	private TextProgressBar pb_r1_p1, pb_r1_p2, pb_r2_p1, pb_r2_p2, pb_r3_p1, pb_r3_p2;
	/**
	 * Star images per round and player, set when a round is finished in no more moves than the
	 * solution.
	 */
	private ImageView s_r1_p1, s_r1_p2, s_r2_p1, s_r2_p2, s_r3_p1, s_r3_p2;
	private TextView tvPlayer1,tvPlayer2, puntiPlayer1, puntiPlayer2;
	private TextView round1, round2, round3;
	private TextView tvVs;
	/**
	 * ivPlayer1 and ivPlayer2 are the avatar containers filled by aggiornaUtentePartita; l_r1 to
	 * l_r3 replace the play buttons once a round has the local user's score.
	 */
	private LinearLayout ivPlayer1, ivPlayer2, l_r1, l_r2, l_r3;
	private TextView tvEsito, tvPunti;
	private Button b_r1, b_r2, b_r3;
	private Button b_rivincitaAbbandona;
	private Partita partita;
	/**
	 * Scores of this match as last decoded by DatiRoundTask, one entry per player per round
	 * already played.
	 */
	private List<Punteggio> punteggi;
	/**
	 * Round ids of the match in play order; index 0 to 2 maps to rounds 1 to 3.
	 */
	private List<Long> rounds;
	/**
	 * Running totals shown under each name, reset to zero at the start of each DatiRoundTask run.
	 */
	private int puntiP1 = 0, puntiP2 = 0;
	/**
	 * Rounds each player finished in no more moves than the solution; ChiudiPartitaTask turns them
	 * into bonus points and achievements.
	 */
	private int perfectPlayer1 = 0, perfectPlayer2 = 0;
	private Utente utente;
	private FiveColorsApplication application;
	private ImageButton chat;
	private ImageView notifica, notificaAbbandono;
	private BroadcastReceiver receiver, chatReceiver;
	private ImageButton shareOnFb, chatAbbandono;
	private WebDialog dialog;
	private Dialog dialogFb;
	private AchievementChallengeChecker checker;
	/**
	 * Scores received per round: 0 none, 1 one player, 2 both. Their sum reaching 6 means every
	 * round is complete.
	 */
	private int contRound1, contRound2, contRound3;
	/**
	 * Cached abandoned flag, refreshed from the match in onResume; while it is true, aggiornaDati
	 * does nothing.
	 */
	private boolean partitaAbbandonata = false;
	private ImageView flagSx, flagDx;
	private Effect suonoNotifica;
	/**
	 * Static, so it reflects whichever instance last ran onStart or onStop; true only between
	 * those two calls.
	 */
	public static boolean inFront = false;
	/**
	 * Progress dialog shared by the tasks; each task dismisses any dialog still showing before
	 * creating its own.
	 */
	private DialogProgressBar pb;
	/**
	 * Ids, as strings, of recently closed matches whose end-of-match rewards were already applied,
	 * newest first and at most 10, persisted as JSON in the settings.
	 */
	private LinkedList<String> ultimePartite;
	private ImageView piuUno, piuDue;
	/**
	 * Shared by both chat buttons: clears both unread badges before opening the chat with the
	 * match serialised as JSON.
	 */
	private View.OnClickListener chatClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			notifica.setVisibility(View.INVISIBLE);
			notificaAbbandono.setVisibility(View.INVISIBLE);
			Intent i = new Intent(PartitaActivity.this, ChatActivity.class);
			i.putExtra("partita",new Gson().toJson(partita));
			startActivity(i);
		}
	};
	/**
	 * Controllo di nulla osta per lanciare la post di aggiornamento
	 */
	private View.OnClickListener fbShareListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Session session = Session.getActiveSession();
			List<String> permissions = session.getPermissions();
			
			// Publishes at once when the session already holds publish_actions or a publish
			// reauthorization is pending; otherwise it only asks for the permission.
			if(permissions.containsAll(PERMISSIONS) || MainActivity.pendingPublishReauthorization) {
				pubblicaScreenshot();
			}else{
				requestPublishPermissions(session);
			}
		}
	};
	/**
	 * The single permission checked and requested before posting the screenshot.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Lancia la richiesta dei permessi a facebook.
	 * @param session
	 */
	void requestPublishPermissions(Session session) {
		// Raised before asking, so the next tap on share passes the check in fbShareListener and
		// goes straight to pubblicaScreenshot.
		MainActivity.pendingPublishReauthorization = true;
		
        // With no session nothing is requested, but the flag stays raised.
        if (session != null) {
        	
            // Publish request seen by friends, tagged with REAUTH_ACTIVITY_CODE.
            Session.NewPermissionsRequest newPermissionsRequest = new Session
                    .NewPermissionsRequest(this, PERMISSIONS)
                    .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                    .setRequestCode(REAUTH_ACTIVITY_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);

        }
    }
	
	/**
	 * Shown on the opponent's plus icon: after confirmation, adds the opponent to the local user's
	 * friends and sends the updated user to the server.
	 */
	private View.OnClickListener addAmicoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final StandardDialog sd = new StandardDialog(PartitaActivity.this, getString(R.string.aggiungi_amico), true, true);
			sd.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored user may have no friend list yet; one is created before use.
					if (utente.getAmici()==null) {
						utente.setAmici(new LinkedList<String>());
					}
					// The opponent is whichever player is not the local user; the nick is added
					// only if it is absent, so repeated confirmations don't duplicate it.
					if (utente.getNick().equals(partita.getPlayer2())) {
						if (!utente.getAmici().contains(partita.getPlayer1())) {
							utente.getAmici().add(partita.getPlayer1());
						}
						// Both plus icons are hidden, since only the opponent's one could be
						// visible.
						piuUno.setVisibility(View.GONE);
						piuDue.setVisibility(View.GONE);
					}else{
						if (!utente.getAmici().contains(partita.getPlayer2())) {
							utente.getAmici().add(partita.getPlayer2());
						}
						piuUno.setVisibility(View.GONE);
						piuDue.setVisibility(View.GONE);
					}
					// Sends the whole user, including its updated friend list, through
					// AddAmicoTask.
					new AddAmicoTask().execute(utente);
					sd.dismiss();
				}
			});
			sd.show();
		}
	};
	
	/**
	 * Order matters here: the match must be decoded before anything reads partita, and getElementi
	 * must bind the views before aggiornaAvatarAvversario, setListeners and the labels use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partita);
		application = (FiveColorsApplication) getApplication();
		utente = application.getUtente();
		// Ids of previously closed matches; falls back to an empty list when parsing yields null.
		ultimePartite = new Gson().fromJson(application.getSettings().getString("ultimePartite",""), LinkedList.class);
		if (ultimePartite==null) {
			ultimePartite = new LinkedList<String>();
		}
		try {
			// A match that cannot be parsed closes the activity at once.
			partita = new Gson().fromJson(getIntent().getStringExtra("partita"), Partita.class);
		}catch (Exception e) {
			// Dati sporchi
			finish();
			return;
		}
		partitaAbbandonata  = partita.getAbbandonata();
		// Notification sound that honours the AUDIO_ABILITATO setting, which defaults to on.
		suonoNotifica = new Effect(PartitaActivity.this, R.raw.notifica_success,application.getSettings().getBoolean("AUDIO_ABILITATO", true));
		
		
		// Score pushes: message 1 plays the sound and passes the score to aggiornaDati, which
		// ignores scores for rounds of other matches.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, android.content.Intent intent) {
				final int messaggio = intent.getIntExtra("messaggio",-1);
				final Punteggio p = new Gson().fromJson(intent.getStringExtra("risposta"),Punteggio.class);
				switch (messaggio) {
					case 1:
						suonoNotifica.play();
						aggiornaDati(p);
						break;
						default:break;
				}
			};
		};
		// Chat pushes: only a message whose sender is this match's opponent lights a badge, the
		// one on the abandon panel if the match was abandoned.
		chatReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, android.content.Intent intent) {
				final int messaggio = intent.getIntExtra("messaggio",-1);
				final RispostaServer rs = new Gson().fromJson(intent.getStringExtra("risposta"),RispostaServer.class);
				switch (messaggio) {
					case 1:
						OneComment oc = new Gson().fromJson(rs.getMessaggio(),OneComment.class);
						if (oc.getMittente().equals(partita.getAvversario().getNick())) {
							suonoNotifica.play();
							if (partita.getAbbandonata()) {
								notificaAbbandono.setVisibility(View.VISIBLE);
							}else{
								notifica.setVisibility(View.VISIBLE);
							}
						}
						break;
						default:break;
				}
			};
		};
		
		shareOnFb = ((ImageButton)findViewById(R.id.ap_share_on_fb));
		checker = application.getAchievementsChallengeChecker();
		// Counters start at zero; DatiRoundTask increments them as scores arrive.
		contRound1 = contRound2 = contRound3 = 0;
		chat = (ImageButton)findViewById(R.id.textView4);
		chatAbbandono = ((ImageButton)findViewById(R.id.chat_abbandono));
		notifica = (ImageView)findViewById(R.id.notifichina);
		notificaAbbandono = ((ImageView)findViewById(R.id.notifichina_abbandono));
		notifica.setVisibility(View.INVISIBLE);
		notificaAbbandono .setVisibility(View.INVISIBLE);
		
		flagSx = (ImageView)findViewById(R.id.flag_sx);
		flagDx = (ImageView)findViewById(R.id.flag_dx);
		chat.setOnClickListener(chatClickListener);
		chatAbbandono.setOnClickListener(chatClickListener);
		rounds = partita.getListaRound();
		
		try{
			// Sharing is disabled when the opponent has no Facebook id; when they have one, the
			// listener is attached only if a session is open. A null anywhere along these calls is
			// swallowed and leaves the button as laid out.
			if (partita.getAvversario()==null||partita.getAvversario().getFacebookId()==null||partita.getAvversario().getFacebookId().length()<=0) {
				shareOnFb.setEnabled(false);
				shareOnFb.setImageResource(R.drawable.share_off);
			}else{
				if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()){
				}else{
					shareOnFb.setOnClickListener(fbShareListener);
				}
			}
		}catch (NullPointerException e) {
		}
		// Binds every view field; it must precede all the view uses below.
		getElementi();
		aggiornaAvatarAvversario();
		// Round 1 stays playable until the scores arrive and setListeners is called again with
		// their count.
		setListeners(0);
		// The left flag always shows player 1's nationality and the right flag player 2's,
		// whichever side the local user is on.
		if (utente.getNick().equals(partita.getPlayer1())) {
			flagSx.setImageResource(Bandiere.getBandieraRes(utente.getNazionalita(),true));
			flagDx.setImageResource(Bandiere.getBandieraRes(partita.getAvversario().getNazionalita(),false));
		}else{
			flagSx.setImageResource(Bandiere.getBandieraRes(partita.getAvversario().getNazionalita(),true));
			flagDx.setImageResource(Bandiere.getBandieraRes(utente.getNazionalita(),false));
		}
		tvPlayer1.setText(partita.getPlayer1());
		tvPlayer2.setText(partita.getPlayer2());
		tvPlayer1.setTypeface(FACEBOOK);
		tvPlayer2.setTypeface(FACEBOOK);
		
		// Totals are still zero here; DatiRoundTask fills in the real values.
		puntiPlayer1.setText(""+puntiP1);
		puntiPlayer2.setText(""+puntiP2);
		puntiPlayer1.setTypeface(FACEBOOK);
		puntiPlayer2.setTypeface(FACEBOOK);
	}

	/**
	 * Asks for a caption in a translucent dialog; on OK it captures the match layout as a bitmap
	 * and uploads it with the trimmed caption through publishToWall.
	 */
	private void pubblicaScreenshot() {
			dialogFb = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialogFb.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogFb.setContentView(R.layout.dialog_pubblica_fb);
			TextView messaggioDesc = (TextView)dialogFb.findViewById(R.id.sd_messaggio);
			messaggioDesc.setTypeface(FiveColorsApplication.PROXIMA);
			final EditText messaggio = (EditText)dialogFb.findViewById(R.id.dpf_messaggio);
			messaggio.setTypeface(FiveColorsApplication.PROXIMA);
			Button okButton = ((Button)dialogFb.findViewById(R.id.sd_ok));
			okButton.setTypeface(FiveColorsApplication.FACEBOOK);
			Button koButton = ((Button)dialogFb.findViewById(R.id.sd_ko));
			koButton.setTypeface(FiveColorsApplication.FACEBOOK);
			
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LinearLayout ll = (LinearLayout)findViewById(R.id.ap_main);
					// Enabling the cache lets getDrawingCache build and return the rendered layout
					// as a bitmap.
					ll.setDrawingCacheEnabled(true);
					Bitmap bmp=ll.getDrawingCache();
					
					// The dialog is closed after the capture; the capture comes from the
					// activity's layout, not from the dialog.
					dialogFb.dismiss();
					publishToWall(bmp,messaggio.getText().toString().trim());
				}
			});
			
			koButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel just closes the dialog when it is still showing; nothing is posted.
					if(dialogFb != null && dialogFb.isShowing()){
						dialogFb.dismiss();
					}
				}
			});
			dialogFb.show();
	}

	/**
	 * Aggiorna l'avatar che c'era in partita e lancia il task per recuperare quello nuovo.
	 */
	private void aggiornaAvatarAvversario(){
		if (partita.getPlayer1().equals(utente.getNick())) {
			application.aggiornaUtentePartita(ivPlayer1, utente);
			new FotoAvatarTask().execute(partita.getPlayer2());
		}else{
			application.aggiornaUtentePartita(ivPlayer2, utente);
			new FotoAvatarTask().execute(partita.getPlayer1());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Marks the screen as being in front while it is started.
		inFront = true;
		// Receivers are registered only while started, so pushes that arrive while stopped are not
		// shown; the reload in onResume picks up their scores.
		LocalBroadcastManager.getInstance(this).registerReceiver((receiver), new IntentFilter("it.qualador.fivecolors.GCMIntentService.REQUEST_PARTITE"));
		LocalBroadcastManager.getInstance(PartitaActivity.this).registerReceiver((chatReceiver), new IntentFilter("it.qualador.fivecolors.GCMIntentService.REQUEST_CHAT"));
		FiveColorsApplication.tracciaActivity(PartitaActivity.class.getSimpleName());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		inFront = false;
		// Unregisters the same two receivers that onStart registered.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
	}

	/** Permette di impostare quale dei round avesse il focus.<br>
	 * La logica prevede che di volta in volta il valore si sposti dal 
	 * n_round del player1 a seguire quello del player 2.
	 * 
	 * @param valore	valore dal quale partire per valutare quale round abilitare.
	 */
	private void setListeners(int valore) {
		
		// Maps the number of scores received to the playable round at two scores per round: 0–1
		// enable round 1, 2–3 round 2 and 4–5 round 3, while 6 or more leave the buttons as they
		// are. E.g. 3 scores mean round 1 is complete and round 2 has one score, so round 2 is
		// enabled.
		switch (valore) {
		case 0:
			abilitaRound1();
			break;
		case 1:
			abilitaRound1();
			break;
		case 2:
			abilitaRound2();	
			break;
		case 3:
			abilitaRound2();
			break;
		case 4:
			abilitaRound3();
			break;
		case 5:
			abilitaRound3();
			break;
		default:
			break;
		}
	}

	/**
	 * Only round 1 is playable: rounds 2 and 3 are greyed, labelled waiting and lose their
	 * listeners, while round 1's own look is left as it is.
	 */
	private void abilitaRound1() {
		b_r1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loads the map of the first round id; MappaTask starts the game when the reply is
				// valid.
				new MappaTask().execute(partita.getListaRound().get(0));
			}
		});
		b_r2.setBackgroundResource(R.drawable.bottone_grigio);
		b_r2.setOnClickListener(null);
		b_r2.setText(getString(R.string.ap_waiting));
		b_r3.setBackgroundResource(R.drawable.bottone_grigio);
		b_r3.setText(getString(R.string.ap_waiting));
		b_r3.setOnClickListener(null);
	}
	
	/**
	 * Round 1 is locked and greyed, round 2 turns blue and playable, and round 3 waits.
	 */
	private void abilitaRound2() {
		b_r1.setOnClickListener(null);
		b_r1.setBackgroundResource(R.drawable.bottone_grigio);
		b_r2.setBackgroundResource(R.drawable.blu_rettangolare);
		b_r2.setText(R.string.ap_play);
		b_r2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MappaTask().execute(partita.getListaRound().get(1));
			}
		});
		b_r3.setBackgroundResource(R.drawable.bottone_grigio);
		b_r3.setText(getString(R.string.ap_waiting));
		b_r3.setOnClickListener(null);
	}
	/**
	 * Rounds 1 and 2 are locked and greyed, and only round 3 is blue and playable.
	 */
	private void abilitaRound3() {
		b_r1.setOnClickListener(null);
		b_r1.setBackgroundResource(R.drawable.bottone_grigio);
		b_r2.setBackgroundResource(R.drawable.bottone_grigio);
		b_r2.setOnClickListener(null);
		b_r3.setBackgroundResource(R.drawable.blu_rettangolare);
		b_r3.setText(R.string.ap_play);
		b_r3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MappaTask().execute(partita.getListaRound().get(2));
			}
		});
	}
	
	/**
	 * Runs on every return to the screen, e.g. after playing a round. It re-derives the friend
	 * icons, then either the abandoned layout or a fresh score reload, and finally the chat badge.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (application.getUtente()==null) {
			// No utente = kaboom
			finish();
		}
		application.checkForUpdates(this);
		// Re-reads the abandoned state from the match, which aggiornaDati checks.
		partitaAbbandonata = partita.getAbbandonata();
		///////////////////////////////////
		//	Gestisco i + degli amici
		//////////////////////////////////
		if (partita.getPlayer1().equals(utente.getNick())) {
			piuUno.setVisibility(View.GONE);
			if (utente.getAmici().contains(partita.getPlayer2())) {
				piuDue.setVisibility(View.GONE);
			}else{
				piuDue.setVisibility(View.VISIBLE);
			}
		}else{
			piuDue.setVisibility(View.GONE);
			if (utente.getAmici().contains(partita.getPlayer1())) {
				piuUno.setVisibility(View.GONE);
			}else{
				piuUno.setVisibility(View.VISIBLE);
			}
		}
		// An abandoned match skips the score reload: the end panel replaces the bars, the totals
		// and the lower controls.
		if (partitaAbbandonata) {
			findViewById(R.id.ap_linear_fine_gara).setVisibility(View.VISIBLE);
			findViewById(R.id.ap_contenitore_barre).setVisibility(View.INVISIBLE);
			findViewById(R.id.ap_linear_punti).setVisibility(View.GONE);
			findViewById(R.id.ap_linear_sotto).setVisibility(View.GONE);
			
			findViewById(R.id.ap_abbandona_linear).setVisibility(View.VISIBLE);
			// The abandon panel's share button gets fbShareListener only when a session is open;
			// otherwise it has no listener.
			findViewById(R.id.ap_share_on_fb_abbandono).setOnClickListener(Session.getActiveSession() != null && Session.getActiveSession().isOpened() ? fbShareListener : null);
			TextView playerAbbandono = (TextView)findViewById(R.id.ap_abbandono_player);
			String abbandonatore;
			// The player who abandoned is taken to be whichever player is not the winner, compared
			// ignoring case, and the name is shown in that player's colour.
			if(partita.getVincitore().equalsIgnoreCase(partita.getPlayer1())){
				abbandonatore = partita.getPlayer2();
			}else{
				abbandonatore = partita.getPlayer1();
			}
			playerAbbandono.setText(abbandonatore);
			
			playerAbbandono.setTextColor(abbandonatore.equalsIgnoreCase(partita.getPlayer1()) ? getResources().getColor(R.color.player_1) : getResources().getColor(R.color.player_2));
			
			playerAbbandono.setTypeface(FACEBOOK);
			TextView messaggioAbbandono = (TextView)findViewById(R.id.ap_abbandono_tv);
			messaggioAbbandono.setTypeface(FiveColorsApplication.PROXIMA);

			

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flagSx.getLayoutParams();
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) flagDx.getLayoutParams();
			// flag_margin is a string resource holding a whole number of dp; it is converted to
			// pixels for this display and applied as the top margin of both flags.
			float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(getResources().getString(R.string.flag_margin)), getResources().getDisplayMetrics());
			lp.topMargin = (int) px;
			rp.topMargin = (int) px;
			flagSx.setLayoutParams(lp);
			flagDx.setLayoutParams(rp);
			
			// Rematch button on the abandon panel challenges the opponent again through SfidaTask.
			findViewById(R.id.ap_rivincita).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new SfidaTask().execute(partita.getAvversario().getNick());
				}
			});
			// The main share button is enabled only with an open session; otherwise it shows the
			// off image.
			if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()){
				shareOnFb.setEnabled(true);
			}else{
				shareOnFb.setImageResource(R.drawable.share_off);
				shareOnFb.setEnabled(false);
			}
		}else{
			// A live or finished match drops the abandon-share listener and reloads every score
			// from the server.
			findViewById(R.id.ap_share_on_fb_abbandono).setOnClickListener(null);
			shareOnFb.setImageResource(R.drawable.share_off);
			aggiornaDati(null);
		}
		// Chat history with this opponent is read from a file named after their nick. The first
		// unread message lights the badge that fits the current layout, while a read failure or an
		// empty history changes nothing.
		Type listTypeMessaggi = new TypeToken<LinkedList<OneComment>>(){}.getType();
		LinkedList<OneComment> messaggi;
		try {
			messaggi = new Gson().fromJson(application.readFromFile(""+partita.getAvversario().getNick()),listTypeMessaggi);
			if (messaggi!=null) {
				for (OneComment oneComment : messaggi) {
					if (!oneComment.isLetto()) {
						if (partita.getAbbandonata()) {
							notificaAbbandono.setVisibility(View.VISIBLE);
						}else{
							notifica.setVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}else{
				messaggi = new LinkedList<OneComment>();
			}
		} catch (IOException e1) {
			messaggi = new LinkedList<OneComment>();
		}
	}

	/** Ricarica i punteggi della partita.
	 * 
	 * @param p	punteggio ricevuto, null per ricaricare comunque
	 */
	public void aggiornaDati(Punteggio p) {
		// A null score, or one for a round of this match, resets the per-round counters before
		// DatiRoundTask starts, because its onPostExecute counts up from them. Scores from other
		// matches are ignored, as is everything while the match is abandoned.
		if (!partitaAbbandonata && (p == null || partita.getListaRound().contains(p.getIdRound()))) {
			contRound1 = 0;
			contRound2 = 0;
			contRound3 = 0;
			new DatiRoundTask().execute(partita);
		}
	}

	/**
	 * Prende i riferimenti per gli elementi della view.
	 */
	private void getElementi(){
		tvPlayer1 = (TextView)findViewById(R.id.ap_player_1);
		tvPlayer2 = (TextView)findViewById(R.id.ap_player_2);
		ivPlayer1 = (LinearLayout)findViewById(R.id.ap_iv_player_1);
		ivPlayer2 = (LinearLayout)findViewById(R.id.ap_iv_player_2);
		tvVs = (TextView)findViewById(R.id.ap_tv_vs);
		tvVs.setTypeface(PROXIMA);
		round1 = (TextView)findViewById(R.id.ap_tv_r1);
		round2 = (TextView)findViewById(R.id.ap_tv_r2);
		round3 = (TextView)findViewById(R.id.ap_tv_r3);
		round1.setTypeface(PROXIMA);
		round2.setTypeface(PROXIMA);
		round3.setTypeface(PROXIMA);
		
		pb_r1_p1 = ((TextProgressBar)findViewById(R.id.ap_pb_r1_p1));
		pb_r1_p2 = ((TextProgressBar)findViewById(R.id.ap_pb_r1_p2));
		pb_r2_p1 = ((TextProgressBar)findViewById(R.id.ap_pb_r2_p1));
		pb_r2_p2 = ((TextProgressBar)findViewById(R.id.ap_pb_r2_p2));
		pb_r3_p1 = ((TextProgressBar)findViewById(R.id.ap_pb_r3_p1));
		pb_r3_p2 = ((TextProgressBar)findViewById(R.id.ap_pb_r3_p2));
		
		// Placeholder maximum; aggiorna later sets each bar's real maximum from the round's
		// solution moves.
		pb_r1_p1.setMax(40000);
		pb_r1_p2.setMax(40000);
		pb_r2_p1.setMax(40000);
		pb_r2_p2.setMax(40000);
		pb_r3_p1.setMax(40000);
		pb_r3_p2.setMax(40000);

		s_r1_p1 = ( (ImageView)findViewById(R.id.ap_stella_r1_p1) );
		s_r1_p2 = ( (ImageView)findViewById(R.id.ap_stella_r1_p2) );
		s_r2_p1 = ( (ImageView)findViewById(R.id.ap_stella_r2_p1) );
		s_r2_p2 = ( (ImageView)findViewById(R.id.ap_stella_r2_p2) );
		s_r3_p1 = ( (ImageView)findViewById(R.id.ap_stella_r3_p1) );
		s_r3_p2 = ( (ImageView)findViewById(R.id.ap_stella_r3_p2) );
		b_r1 = ((Button)findViewById(R.id.ap_round_1_play )); 
		b_r2 = ((Button)findViewById(R.id.ap_round_2_play )); 
		b_r3 = ((Button)findViewById(R.id.ap_round_3_play )); 
		b_r1.setTypeface(FACEBOOK);
		b_r2.setTypeface(FACEBOOK);
		b_r3.setTypeface(FACEBOOK);
		l_r1 = ((LinearLayout)findViewById(R.id.ap_linear_r1 ));
		l_r2 = ((LinearLayout)findViewById(R.id.ap_linear_r2 ));
		l_r3 = ((LinearLayout)findViewById(R.id.ap_linear_r3 ));
		
		puntiPlayer1 = ((TextView)findViewById(R.id.ap_punteggio_p1));
		puntiPlayer2 = ((TextView)findViewById(R.id.ap_punteggio_p2));
		tvPunti = ((TextView)findViewById(R.id.ap_tv_points));
		tvPunti.setTypeface(PROXIMA);
		
		
		b_rivincitaAbbandona = (Button)findViewById(R.id.ap_rivincita);
		b_rivincitaAbbandona.setTypeface(FACEBOOK);
		tvEsito = (TextView)findViewById(R.id.ap_esito_partita);
		tvEsito.setTypeface(FACEBOOK);
		
		piuUno = (ImageView) findViewById(R.id.piu_uno);
		piuDue = (ImageView) findViewById(R.id.piu_due);
		// Ensures a friend list exists before onResume and the plus listeners query it, then saves
		// the user with it.
		if (utente.getAmici() == null) {
			utente.setAmici(new LinkedList<String>());
		}
		application.saveUtente();
		piuUno.setOnClickListener(addAmicoListener);
		piuDue.setOnClickListener(addAmicoListener);
	}

	/**
	 * Aggiorna il punteggio del round di riferimento in base al punteggio
	 * passato. Per ogni round contempla tutta la logica necessaria per far
	 * muovere le rispettive progressbar e per attivare o no i listener per i
	 * click sui bottoni.
	 * 
	 * @param punteggio
	 *            punteggio da aggiornare
	 * @param qualeRound
	 *            round che deve essere aggiornato
	 */
	public void aggiorna(final Punteggio punteggio, int qualeRound) {
		// The smarter achievement is reported only for the local user's own score, and only when
		// it beats the solution's move count.
		if(punteggio.getIdPlayer().equals(utente.getNick())){
			if (punteggio.getPunteggio()<punteggio.getNumeroMosseSoluzione()) {
				checker.smarter();
			}
		}
		// Move score: each move above the solution is taken off the solution count, with a floor
		// of 0. E.g. solution 10 played in 12 gives 10 - 2 = 8, and played in 8 gives 10 + 2 = 12.
		int nuovoPunteggio = punteggio.getNumeroMosseSoluzione() - (punteggio.getPunteggio()-punteggio.getNumeroMosseSoluzione());
		if(nuovoPunteggio < 0){
			nuovoPunteggio = 0;
		}
		// Bar maximum is solution moves × 100 + 50, e.g. 10 moves give 1050.
		int max = punteggio.getNumeroMosseSoluzione() * 100 + 50;
		int punteggioMosse = nuovoPunteggio * 100;
		try {
			// Round score = time value + move score × 100, plus (round index + 1) × 100 when no
			// more moves than the solution were used. E.g. solution 10 played in 10 in the second
			// round gives tempo + 1000 + 200. If reading the time throws, the clamped move score
			// stays as the result.
			nuovoPunteggio = punteggio.getTempo().intValue() + punteggioMosse + ((punteggio.getPunteggio()<=punteggio.getNumeroMosseSoluzione()) ? ((qualeRound + 1) * 100) : 0);
		} catch (Exception e) {
		}
		switch (qualeRound) {
		case 0:
			if (punteggio.getIdPlayer().equals(partita.getPlayer1())) {
				pb_r1_p1.setMax(max);
				// Scores at or below max / solution moves still get a visible bar of max / 4, e.g.
				// max 1050 and 10 moves give a threshold of 105 and a fill of 262.
				if (nuovoPunteggio <= max / punteggio.getNumeroMosseSoluzione()) {
					pb_r1_p1.setProgress(max/COSTANTE_PROGRESS);
				} else {
					pb_r1_p1.setProgress(nuovoPunteggio);
				}
				pb_r1_p1.setText(""+nuovoPunteggio);
			} else {
				pb_r1_p2.setMax(max);
				if (nuovoPunteggio <= max / punteggio.getNumeroMosseSoluzione()) {
					pb_r1_p2.setProgress(max/COSTANTE_PROGRESS);
				} else {
					pb_r1_p2.setProgress(nuovoPunteggio);
				}
				pb_r1_p2.setText(""+nuovoPunteggio);
			}
			// Once the local user has a score for this round, the play button gives way to the
			// bars.
			if(utente.getNick().equals(punteggio.getIdPlayer())){
				b_r1.setVisibility(View.GONE);
				l_r1.setVisibility(View.VISIBLE);
			}
			// Exactly the solution count earns the player's coloured star and fewer moves a yellow
			// one; both count as perfect. The side is chosen by comparing against player 1's
			// displayed name.
			if (punteggio.getPunteggio() == punteggio.getNumeroMosseSoluzione()) {
				if (tvPlayer1.getText().toString()
						.equals(punteggio.getIdPlayer())) {
					s_r1_p1.setImageResource(R.drawable.starblu);
					perfectPlayer1++;
				} else {
					s_r1_p2.setImageResource(R.drawable.starred);
					perfectPlayer2++;
				}
			} else if (punteggio.getPunteggio() < punteggio.getNumeroMosseSoluzione()) {
				if (tvPlayer1.getText().toString()
						.equals(punteggio.getIdPlayer())) {
					s_r1_p1.setImageResource(R.drawable.staryellow);
					perfectPlayer1++;
				} else {
					s_r1_p2.setImageResource(R.drawable.staryellow);
					perfectPlayer2++;
				}
			}
			// With both scores in, each score is added to its own player's total.
			if (contRound1 == 2) {
				b_r1.setVisibility(View.GONE);
				l_r1.setVisibility(View.VISIBLE);
				if (punteggio.getIdPlayer().equals(partita.getPlayer1())) {
					puntiP1 += nuovoPunteggio;
				} else {
					puntiP2 += nuovoPunteggio;
				}
			}
			// With only one score in, it counts toward the totals only when it is the local user's
			// own, so an opponent's lone score stays hidden from the totals.
			if(contRound1 == 1 ){
				if (punteggio.getIdPlayer().equals(utente.getNick())) {
					if (punteggio.getIdPlayer().equals(partita.getPlayer1())) {
						puntiP1 += nuovoPunteggio;
					}else{
						puntiP2 += nuovoPunteggio;
					}
				}
			}
			break;
		// Same steps as round 1, applied to round 2's bars, stars, button and counter.
		case 1:
			if (punteggio.getIdPlayer().equals(partita.getPlayer1())) {
				pb_r2_p1.setMax(max);
				if (nuovoPunteggio <= max / punteggio.getNumeroMosseSoluzione()) {
					pb_r2_p1.setProgress(max/COSTANTE_PROGRESS);
				} else {
					pb_r2_p1.setProgress(nuovoPunteggio);
				}
				pb_r2_p1.setText(""+nuovoPunteggio);
			} else {
				pb_r2_p2.setMax(max);
				if (nuovoPunteggio <= max / punteggio.getNumeroMosseSoluzione()) {
					pb_r2_p2.setProgress(max/COSTANTE_PROGRESS);
				} else {
					pb_r2_p2.setProgress(nuovoPunteggio);
				}
				pb_r2_p2.setText(""+nuovoPunteggio);
			}
			if(utente.getNick().equals(punteggio.getIdPlayer())){
				b_r2.setVisibility(View.GONE);
				l_r2.setVisibility(View.VISIBLE);
			}
			if (punteggio.getPunteggio() == punteggio.getNumeroMosseSoluzione()) {
				if (tvPlayer1.getText().toString()
						.equals(punteggio.getIdPlayer())) {
					s_r2_p1.setImageResource(R.drawable.starblu);
					perfectPlayer1++;
				} else {
					s_r2_p2.setImageResource(R.drawable.starred);
					perfectPlayer2++;
				}
			} else if (punteggio.getPunteggio() < punteggio.getNumeroMosseSoluzione()) {
				if (tvPlayer1.getText().toString()
						.equals(punteggio.getIdPlayer())) {
					s_r2_p1.setImageResource(R.drawable.staryellow);
					perfectPlayer1++;
				} else {
					s_r2_p2.setImageResource(R.drawable.staryellow);
					perfectPlayer2++;
				}
			}
			if (contRound2 == 2) {
				b_r2.setVisibility(View.GONE);
				l_r2.setVisibility(View.VISIBLE);
				if (punteggio.getIdPlayer().equals(partita.getPlayer1())) {
					puntiP1 += nuovoPunteggio;
				} else {
					puntiP2 += nuovoPunteggio;
				}
			}
			if(contRound2 == 1 ){
				if (punteggio.getIdPlayer().equals(utente.getNick())) {
					if (punteggio.getIdPlayer().equals(partita.getPlayer1())) {
						puntiP1 += nuovoPunteggio;
					}else{
						puntiP2 += nuovoPunteggio;
					}
				}
			}
			break;
		// Same steps as round 1, applied to round 3's bars, stars, button and counter.
		case 2:
			if (punteggio.getIdPlayer().equals(partita.getPlayer1())) {
				pb_r3_p1.setMax(max);
				if (nuovoPunteggio <= max / punteggio.getNumeroMosseSoluzione()) {
					pb_r3_p1.setProgress(max/COSTANTE_PROGRESS);
				} else {
					pb_r3_p1.setProgress(nuovoPunteggio);
				}
				pb_r3_p1.setText(""+nuovoPunteggio);
			} else {
				pb_r3_p2.setMax(max);
				if (nuovoPunteggio <= max / punteggio.getNumeroMosseSoluzione()) {
					pb_r3_p2.setProgress(max/COSTANTE_PROGRESS);
				} else {
					pb_r3_p2.setProgress(nuovoPunteggio);
				}
				pb_r3_p2.setText(""+nuovoPunteggio);
			}
			if(utente.getNick().equals(punteggio.getIdPlayer())){
				b_r3.setVisibility(View.GONE);
				l_r3.setVisibility(View.VISIBLE);
			}
			if (punteggio.getPunteggio() == punteggio.getNumeroMosseSoluzione()) {
				if (tvPlayer1.getText().toString()
						.equals(punteggio.getIdPlayer())) {
					s_r3_p1.setImageResource(R.drawable.starblu);
					perfectPlayer1++;
				} else {
					s_r3_p2.setImageResource(R.drawable.starred);
					perfectPlayer2++;
				}
			} else if (punteggio.getPunteggio() < punteggio.getNumeroMosseSoluzione()) {
				if (tvPlayer1.getText().toString()
						.equals(punteggio.getIdPlayer())) {
					s_r3_p1.setImageResource(R.drawable.staryellow);
					perfectPlayer1++;
				} else {
					s_r3_p2.setImageResource(R.drawable.staryellow);
					perfectPlayer2++;
				}
			}
			if (contRound3 == 2) {
				b_r3.setVisibility(View.GONE);
				l_r3.setVisibility(View.VISIBLE);
				if (punteggio.getIdPlayer().equals(partita.getPlayer1())) {
					puntiP1 += nuovoPunteggio;
				} else {
					puntiP2 += nuovoPunteggio;
				}
			}
			if(contRound3 == 1 ){
				if (punteggio.getIdPlayer().equals(utente.getNick())) {
					if (punteggio.getIdPlayer().equals(partita.getPlayer1())) {
						puntiP1 += nuovoPunteggio;
					}else{
						puntiP2 += nuovoPunteggio;
					}
				}
			}
			break;
		default:
			break;
		}
		// Totals are redrawn after every score, so they grow as DatiRoundTask feeds scores one by
		// one.
		puntiPlayer1.setText("" + puntiP1);
		puntiPlayer2.setText("" + puntiP2);
		// Six scores mean all rounds are done: the result panel appears, the local user's total
		// goes to prime, and the outcome text is set.
		if(contRound1 + contRound2 + contRound3 >=6){
			findViewById(R.id.ap_linear_fine_gara).setVisibility(View.VISIBLE);
			if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()){
				shareOnFb.setEnabled(false);
				shareOnFb.setImageResource(R.drawable.share_off);
			}else{
				shareOnFb.setVisibility(View.VISIBLE);
			}
			if (partita.getPlayer1().equals(utente.getNick())) {
				checker.prime(puntiP1);
			}else{
				checker.prime(puntiP2);
			}
			
			// The higher total wins, and the text reads won or lost from the local user's side.
			// When player 2 leads, the colour ends up as the local user's own player colour; equal
			// totals show the draw text in grey.
			if (puntiP1>puntiP2) {
				tvEsito.setTextColor(getResources().getColor(R.color.player_1));
				if (utente.getNick().equals(partita.getPlayer1())) {
					tvEsito.setText(getString(R.string.ap_vinto));
				}else{
					tvEsito.setText(getString(R.string.ap_perso));
				}
			}else if (puntiP1 < puntiP2) {
				tvEsito.setTextColor(getResources().getColor(R.color.player_2));
				if (utente.getNick().equals(partita.getPlayer1())) {
					tvEsito.setText(getString(R.string.ap_perso));
					tvEsito.setTextColor(getResources().getColor(R.color.player_1));
				}else{
					tvEsito.setText(getString(R.string.ap_vinto));
					tvEsito.setTextColor(getResources().getColor(R.color.player_2));
				}
			}else{
				tvEsito.setText(getString(R.string.ap_pareggio));
				tvEsito.setTextColor(getResources().getColor(R.color.grigio_scuro));
			}
			
		}
	}
	
	
	/**
	 * Task che a fine partita aggiorna achievement, vite e classifica.
	 * 
	 */
	public class ChiudiPartitaTask extends AsyncTask<Long, Integer, RispostaServer>{
		Long idPartita;
		/**
		 * Leaderboard points built up in doInBackground and completed in the scores callback
		 * before they are submitted.
		 */
		long score = 0;
		
		/**
		 * Runs when loadPlayerCenteredScores answers. On status 0 it adds 100 per perfect round of
		 * the local user, plus the first entry's raw score when that entry belongs to the current
		 * player, then submits the sum. E.g. a win with 3 perfect rounds and an existing 5000
		 * gives 3000 + 1001 + 300 + 5000 = 9301. Any exception submits 1 instead.
		 */
		OnLeaderboardScoresLoadedListener listScore = new OnLeaderboardScoresLoadedListener() {
			@Override
			public void onLeaderboardScoresLoaded(int statusCode,
					LeaderboardBuffer leaderboard, LeaderboardScoreBuffer scores) {
				try{
					if (statusCode == 0) {
						long extra = 0;
						if (partita.getPlayer1().equals(utente.getNick())) {
							extra = perfectPlayer1*100;
						}else{
							extra = perfectPlayer2*100;
						}
						score +=extra;
						if (application.getGamesClient().getCurrentPlayer().getPlayerId().equals(scores.get(0).getScoreHolder().getPlayerId())) {
							score += scores.get(0).getRawScore();
						}
						
						application.submitScore(getString(R.string.leaderboard_perpetua), score);
					}
					
				}catch (Exception e) {
					application.submitScore(getString(R.string.leaderboard_perpetua), 1L);
				}
			}
		};
		
		@Override
		protected RispostaServer doInBackground(Long... partite) {
			RispostaServer risposta = null;
			idPartita = partite[0];
			Log.e("PartitaActivity", "Achievements");
			try {
				GamesClient gamesClient = application.getGamesClient();
				
				// Only the local user's outcome counts. A win adds to the win streak, 3000 points
				// and one life; a loss adds to the lose streak; a draw adds to the tie streak and
				// 1000 points.
				if (puntiP1 > puntiP2) {
					if (partita.getPlayer1().equals(utente.getNick())) {
						checker.incrementaWinStreak(application);
						score+=3000;
						// Lives default to 5 and are capped at 5, e.g. 3 become 4 while 5 stay 5.
						int numeroVite = application.getSettings().getInt("numero_vite", 5);
							numeroVite++;
							if (numeroVite>5) {
								numeroVite = 5;
							}
							application.getEditor().putInt("numero_vite", numeroVite);
							application.getEditor().commit();
					}else checker.incrementaLoseStreak(application);
				}else if (puntiP1 < puntiP2) {
					if (partita.getPlayer2().equals(utente.getNick())) {
						checker.incrementaWinStreak(application);
						score+=3000;
						int numeroVite = application.getSettings().getInt("numero_vite", 5);
							numeroVite++;
							if (numeroVite>5) {
								numeroVite = 5;
							}
							application.getEditor().putInt("numero_vite", numeroVite);
							application.getEditor().commit();
					}else checker.incrementaLoseStreak(application);
				}else{
					checker.incrementaTieStreak(application);
					score+=1000;
				}
				// Counts a Facebook match when the opponent's Facebook id is among the loaded
				// friends.
				if (application.getFriends()!=null && application.getFriendByID(partita.getAvversario().getFacebookId())!=null) {
					checker.incrementaFbMatches(application);
				}
				// Three or more perfect rounds for the local user trigger triplePerfect and add
				// 1001 points.
				if(perfectPlayer1>=3 && partita.getPlayer1().equals(utente.getNick())){
					checker.triplePerfect();
					score+=1001;
				}
				if(perfectPlayer2>=3 && partita.getPlayer2().equals(utente.getNick())){
					checker.triplePerfect();
					score+=1001;
				}
				// All six scores being perfect triggers championVsChampion.
				if((perfectPlayer1 + perfectPlayer2) >= 6){
					checker.championVsChampion();
				}

				// Submission happens in the scores callback, so without a games client no score is
				// submitted.
				if (gamesClient != null) {
					
					gamesClient.loadPlayerCenteredScores(listScore, getString(R.string.leaderboard_perpetua), 2, 0, 1, true);

				}
				
				// Achievement state is saved after all the checks; an exception anywhere above
				// jumps past the save.
				checker.salvaTutto();
			}catch (Exception e) {
			}
			// Always null; onPostExecute does not read the result.
			return risposta;
		};
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			// Records the match as closed, newest first and keeping the 10 most recent, so
			// DatiRoundTask does not start this task again for it; e.g. an 11th id pushes the
			// oldest one out.
			ultimePartite.addFirst(partita.getId().toString());
			if (ultimePartite.size()>10) {
				ultimePartite.removeLast();
			}
			application.getEditor().putString("ultimePartite", new Gson().toJson(ultimePartite));
			application.getEditor().commit();
		}
	}
	/**
	 * Tells the server that the local user leaves the match, then closes the screen.
	 */
	public class AbbandonaPartitaTask extends AsyncTask<Long, Integer, RispostaServer>{
		Long idPartita;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(pb != null && pb.isShowing()){
				pb.dismiss();
			}
			pb = new DialogProgressBar(PartitaActivity.this, getString(R.string.fi_loading));
			pb.show();
		}
		
		
		@Override
		protected RispostaServer doInBackground(Long... partite) {
			RispostaServer risposta = null;
			idPartita = partite[0];
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Request act 22 with the match id and the local user's nick.
			params.add(new BasicNameValuePair("act", "22"));
			params.add(new BasicNameValuePair("id", ""+idPartita));
			params.add(new BasicNameValuePair("nick", utente.getNick()));
			
			try {
				risposta = RestClient.doPostEccezione("http://game-backend.example/partita", params, RispostaServer.class);
				
			} catch (IOException e) {
				// A network failure cancels the task, so onCancelled shows the no-internet dialog
				// instead of onPostExecute running.
				risposta = new RispostaServer(-1);
				cancel(false);
				e.printStackTrace();
			}
			
			return risposta;
		};
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(pb != null && pb.isShowing()){
				pb.dismiss();
			}
			final StandardDialog sd = new StandardDialog(PartitaActivity.this, getString(R.string.no_internet), true, false);
			sd.show();	
		}
		
		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			// The result code is not acted on; any reply dismisses the dialog and closes the
			// screen.
			switch (result.getCodice()) {
			default:break;
			}
			pb.dismiss();
			finish();
		}
	}
	/**
	 * Task che invia al server l'utente con la lista amici aggiornata.
	 *
	 */
	public class AddAmicoTask extends AsyncTask<Utente, Integer, RispostaServer>{
		/**
		 * Own progress dialog, separate from the shared pb.
		 */
		DialogProgressBar dpb;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dpb = new DialogProgressBar(PartitaActivity.this, getString(R.string.fi_loading));
			dpb.show();
		}
		
		@Override
		protected RispostaServer doInBackground(Utente... daAggiungere) {
			RispostaServer risposta = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "8"));
			// Request act 8 carrying the full user as JSON.
			params.add(new BasicNameValuePair("Utente", new Gson().toJson(daAggiungere[0])));
			try {
				risposta = RestClient.doPostEccezione("http://game-backend.example/utenti", params, RispostaServer.class);
			} catch (IOException e) {
				// A network failure cancels the task, so onCancelled shows the no-internet dialog.
				risposta = new RispostaServer(-2);
				cancel(false);
			}
			return risposta;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(dpb != null && dpb.isShowing()){
				dpb.dismiss();
			}
			final StandardDialog sd = new StandardDialog(PartitaActivity.this, getString(R.string.no_internet), true, false);
			sd.show();
		}
		
		@Override
		protected void onPostExecute(RispostaServer result) {
			if(dpb != null && dpb.isShowing()){
				dpb.dismiss();
			}
			super.onPostExecute(result);
			// Code 109 with data carries a user JSON, which is saved as RISPOSTA_UTENTE only when
			// its nick matches the local user's.
			if (result.getCodice() == 109 && result.getExtraData() != null) {
				Utente aggiornato = new Gson().fromJson(result.getExtraData(), Utente.class);
				if (aggiornato.getNick().equals(utente.getNick())) {
					application.getEditor().putString("RISPOSTA_UTENTE", new Gson().toJson(aggiornato));
					application.getEditor().commit();
				}
			}
		}
	}
	/**
	 * Task per il recupero della foto.
	 *
	 */
	public class FotoAvatarTask extends AsyncTask<String, Integer, RispostaServer>{
		@Override
		// 1 param	idPlayer
		protected RispostaServer doInBackground(String... nicks) {
			// Fetches the opponent's profile by nick with act 21.
			RispostaServer risposta = null;
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "21"));
			params.add(new BasicNameValuePair("nick", ""+nicks[0]));
			try {
				risposta = RestClient.doPostEccezione("http://game-backend.example/utenti", params, RispostaServer.class);
			} catch (IOException e) {
				cancel(false);
				risposta = new RispostaServer(-2);
			}
			return risposta;
		}
		
		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			// Code 104 carries the opponent's user JSON, drawn in the slot opposite the local
			// user's; other codes leave the avatar as it was.
			if (risposta!=null) {
				switch (risposta.getCodice()) {
				case 104:
					
					Utente u = new Gson().fromJson(risposta.getExtraData(), Utente.class);
					if (partita.getPlayer1().equals(utente.getNick())) {
						application.aggiornaUtentePartita(ivPlayer2, u);
					}else{
						application.aggiornaUtentePartita(ivPlayer1, u);
					}
					break;
					default:break;
				}
			}
			
		}
	}
	/**
	 * Task per il recupero della mappa.
	 *
	 */
	public class MappaTask extends AsyncTask<Long, Integer, RispostaServer>{
		/**
		 * Round id kept for the extras passed to the game screen.
		 */
		Long idRound;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(pb != null && pb.isShowing()){
				pb.dismiss();
			}
			pb = new DialogProgressBar(PartitaActivity.this, getString(R.string.fi_loading));
			pb.show();
		}
		
		
		@Override
		protected RispostaServer doInBackground(Long... rounds) {
			RispostaServer risposta = null;
			idRound = rounds[0];
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Request act 17 with the round id.
			params.add(new BasicNameValuePair("act", "17"));
			params.add(new BasicNameValuePair("id", ""+rounds[0]));
			
			try {
				risposta = RestClient.doPostEccezione("http://game-backend.example/partita", params, RispostaServer.class);
				
			} catch (IOException e) {
				risposta = new RispostaServer(-1);
				cancel(false);
				e.printStackTrace();
			}
			
			return risposta;
		};
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(pb != null && pb.isShowing()){
				pb.dismiss();
			}
			final StandardDialog sd = new StandardDialog(PartitaActivity.this, getString(R.string.no_mappa), true, false);
			sd.show();	
		}
		
		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			switch (result.getCodice()) {
			// Code 301 carries the map. The game screen gets the layout, solution, move count,
			// match JSON, opponent nick, round id and 1-based round number (e.g. the second id in
			// the list gives 2). Any other code goes through onCancelled to show the no-map
			// dialog.
			case 301:
				Mappa mappa = new Gson().fromJson(result.getExtraData(),Mappa.class);
				Intent intent = new Intent(PartitaActivity.this,CocosActivity.class);
				intent.putExtra("online", true);
				intent.putExtra("modalita", 1);
				intent.putExtra("schemaString", mappa.getMappa());
				intent.putExtra("partita", new Gson().toJson(partita));
				intent.putExtra("numeroMosse",mappa.getNumeroSoluzioni());
				intent.putExtra("avversario", partita.getPlayer1().equals(utente.getNick()) ? partita.getPlayer2() : partita.getPlayer1());
				intent.putExtra("soluzione", mappa.getSoluzione());
				intent.putExtra("idRound", idRound);
				intent.putExtra("id",partita.getId());
				intent.putExtra("numeroRound",partita.getListaRound().indexOf(idRound)+1);
				pb.dismiss();
				startActivity(intent);
				break;
				default:Log.e("Partite Adapter", "!");onCancelled();break;
			}
			
			
		}
	}
	/** Task che recupera dal server i punteggi dei round della partita corrente.<br>
	 * 
	 * <h1>Codici</h1>
	 * <ul>
	 * <li>9 - OK
	 * <li>-1 - Errore di connessione
	 * </ul>
	 *
	 */
	public class DatiRoundTask extends AsyncTask<Partita, Integer, RispostaServer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(pb != null && pb.isShowing()){
				pb.dismiss();
			}
			pb = new DialogProgressBar(PartitaActivity.this, getString(R.string.fi_loading));
			pb.show();
		}
		
		@Override
		protected RispostaServer doInBackground(Partita... partite) {
			// Totals and perfect counts restart from zero because aggiorna rebuilds them from
			// every score of the match.
			puntiP1 = 0;
			puntiP2 = 0;
			perfectPlayer1 = 0;
			perfectPlayer2 = 0;
			RispostaServer risposta = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "18"));
			// Request act 18 with the current match's id.
			params.add(new BasicNameValuePair("id", ""+partita.getId()));
			try {
				risposta = RestClient.doPostEccezione("http://game-backend.example/partita", params, RispostaServer.class);
				
			} catch (IOException e) {
				// A network failure cancels the task and leads to onCancelled.
				risposta = new RispostaServer(-1);
				cancel(false);
				e.printStackTrace();
			}
			return risposta;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A failed reload shows the no-internet dialog and closes the screen once the dialog
			// is dismissed.
			final StandardDialog sd = new StandardDialog(PartitaActivity.this, getString(R.string.no_internet), true, false);
			sd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(sd.isShowing()){
						dialog.dismiss();
					}
					finish();
				}
			});
			sd.show();
		}
		
		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			int i=0;
			if (risposta!=null) {
				switch (risposta.getCodice()) {
				case 9:
					Type listType = new TypeToken<LinkedList<Punteggio>>() {}.getType(); 
					// Decodes the reply as the list of every score of the match.
					punteggi = new Gson().fromJson(risposta.getExtraData(),listType);
					
					// The first pass counts scores per round before any of them reach aggiorna, so
					// aggiorna sees the final counts. Index 0 feeds contRound1, index 1
					// contRound2, and any later index contRound3.
					for (i = 0; i < rounds.size(); i++) {
						Long roundId = rounds.get(i);
						for (int j = 0; j < punteggi.size(); j++) {
							if (roundId.longValue()==punteggi.get(j).getIdRound().longValue()) {
								if (i==0) {
									contRound1++;
								}else{
									if (i==1) {
										contRound2++;
									}else{
										contRound3++;
									}
								}
							}
						}
					}
					// The second pass enables the playable round from the total score count and
					// feeds each score to aggiorna with its round index.
					for (i = 0; i < rounds.size(); i++) {
						Long roundId = rounds.get(i);
						setListeners(punteggi.size());
						for (int j = 0; j < punteggi.size(); j++) {
							if (roundId.longValue()==punteggi.get(j).getIdRound().longValue()) {
								aggiorna(punteggi.get(j),i);
							}
						}
					}
					// On completion, a match still marked in progress is marked ended locally, and
					// the current day of the month is written to a file.
					if(contRound1 + contRound2 + contRound3 >= 6){
						if (partita.isInCorso()) {
							partita.setInCorso(false);
							Log.e("PartitaActivity", "Lancio il task");
							int day = Calendar.getInstance().get(Calendar.DATE);
							application.writeToFile(day+"", "/sdcard/.mysdfile.txt");
						}
					}
					// While rounds remain, sharing is blocked and the bottom button becomes
					// abandon, behind a confirmation dialog. Otherwise sharing depends on an open
					// session and the button sends a rematch.
					if(contRound1 + contRound2 + contRound3 < 6 && partita.isInCorso()){
						shareOnFb.setImageResource(R.drawable.share_block);
						shareOnFb.setOnClickListener(null);
						b_rivincitaAbbandona.setText(R.string.ap_abbandona);
						b_rivincitaAbbandona.setBackgroundResource(R.drawable.grigio_rettangolare);
						b_rivincitaAbbandona.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								final StandardDialog sd = new StandardDialog(PartitaActivity.this,getString(R.string.ap_abbandona_message),true,true);
								sd.setOkListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										new AbbandonaPartitaTask().execute(partita.getId());
										sd.dismiss();
									}
								});
								sd.show();
							}
							
						});
					}else{
						if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()){
							shareOnFb.setEnabled(false);
							shareOnFb.setImageResource(R.drawable.share_off);
						}else{
							shareOnFb.setImageResource(R.drawable.share_on_facebook);
							shareOnFb.setOnClickListener(fbShareListener);
						}
						b_rivincitaAbbandona.setText(R.string.ap_rivincita);
						b_rivincitaAbbandona.setBackgroundResource(R.drawable.blu_rettangolare);
						b_rivincitaAbbandona.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								new SfidaTask().execute(partita.getAvversario().getNick());
							}
						});
					}
					break;
				default:break;
				}
			}
			// Also reached with a null reply or a code other than 9, which leave the screen as it
			// was.
			if(pb != null && pb.isShowing())pb.dismiss();
			// For an ended match not yet in ultimePartite, the end-of-match rewards are applied
			// once through ChiudiPartitaTask.
			if (!partita.isInCorso()) {
				boolean trovato = false;
				for (i = 0; i < ultimePartite.size() && !trovato; i++) {
					if (ultimePartite.get(i).equals(partita.getId().toString())) {
						trovato = true;
					}
				}
				if(!trovato){
					new ChiudiPartitaTask().execute(partita.getId());
				}
			}
		}
		
	}
	
	/**
	 * Builds a Facebook feed post aimed at destID with the given picture; the link is added only
	 * when the current Facebook user is known.
	 */
	private void sendBrag(String destID, String destName, String imageLink) {
		Bundle params = new Bundle();
		GraphUser currentFBUser = application.getCurrentFBUser();
		if (currentFBUser != null) {
			params.putString("link", "https://apps.facebook.com/friendsmashsample/?challenge_brag=" + currentFBUser.getId());
		}
		params.putString("name", "Checkout my Five colors greatness!");
		params.putString("caption", "Come beat me back!");
		params.putString("to", destID);
		params.putString("description", "I just beated " + destName + "! You're really poor in this game! Isn't it?");
		params.putString("picture", imageLink);
		showDialogWithoutNotificationBar("feed", params);
	}
	
	/**
	 * Opens a Facebook web dialog for the action on the active session and clears the field when
	 * it completes, whether or not it was cancelled.
	 */
	public void showDialogWithoutNotificationBar(String action, Bundle params) {
        dialog = new WebDialog.Builder(this, Session.getActiveSession(), action, params)
            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                @Override
                public void onComplete(Bundle values, FacebookException error) {
                    if (error != null) {
                        if (error instanceof FacebookOperationCanceledException) {
                            // pubblicazione annullata dall'utente
                        }
                    }
                    dialog = null;
                }
            })
            .build();
            dialog.show();
    }
	/**
	 * Posta l'immagine inviata in input sul profilo dell'utente.
	 * @param bmp	l'immagine
	 * @param messaggio	messaggio
	 */
	void publishToWall(Bitmap bmp, String messaggio) {
		Session session = Session.getActiveSession();
		final DialogProgressBar pd = new DialogProgressBar(this, getString(R.string.ap_uploading));
		pd.show();
		// The upload callback closes the progress dialog and reports either success or the
		// no-internet message.
		Request request = Request.newUploadPhotoRequest(session, bmp,
				new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				pd.dismiss();
				if (response.getError() != null) {
					final StandardDialog sd = new StandardDialog(PartitaActivity.this, getString(R.string.no_internet), true, false);
					sd.show();
				} else {
					final StandardDialog sd = new StandardDialog(PartitaActivity.this, getString(R.string.ap_caricata), true, false);
					sd.show();				
				}
			}
		});
		// The caption is put into the request's own parameters before the batch is sent
		// asynchronously.
		Bundle parameters = request.getParameters();
		parameters.putString("caption", messaggio);
		Request.executeBatchAsync(request);
	}
	
	/**
	 * Task che invia all'avversario la richiesta di rivincita.
	 */
	public class SfidaTask extends AsyncTask<String, Integer, RispostaServer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(pb != null && pb.isShowing()){
				pb.dismiss();
			}
			pb = new DialogProgressBar(PartitaActivity.this, getString(R.string.fi_loading));
			pb.show();
		}
		
		@Override
		// 1 param	idPlayerDST
		protected RispostaServer doInBackground(String... sfidanti) {
			RispostaServer risposta = null;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Request act 0 with the local user as source and the opponent as destination.
			params.add(new BasicNameValuePair("act", "0"));
			params.add(new BasicNameValuePair("idPlayerSRC", utente.getNick())); 
			params.add(new BasicNameValuePair("idPlayerDST", sfidanti[0]));
			try {
				risposta = RestClient.doPostEccezione("http://game-backend.example/richieste", params, RispostaServer.class);
			
			} catch (IOException e) {
				risposta = new RispostaServer(-1);
				cancel(false);
				e.printStackTrace();
			}
			return risposta;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(pb != null && pb.isShowing()){
				pb.dismiss();
			}
			final StandardDialog sd = new StandardDialog(PartitaActivity.this, getString(R.string.no_internet), true, false);
			sd.show();
		}
		
		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
			// Any reply, whatever its code, confirms the challenge, and OK closes the screen; a
			// network failure goes to onCancelled instead.
			if (result!=null) {
				if(pb != null && pb.isShowing()){
					pb.dismiss();
				}
				final StandardDialog sd = new StandardDialog(PartitaActivity.this,getString(R.string.rivincita_inviata), true, false);
				
				sd.setOkListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sd.dismiss();
						finish();
					}
				});
				
				sd.show();
			}
		}
	}
}
