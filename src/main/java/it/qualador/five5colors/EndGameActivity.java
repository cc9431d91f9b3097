/*
 * Shows the end-of-round screen and reports the player's choice to the calling activity as a
 * result code: 0 to repeat, 1 for next or back, and 2 or 4 in the tutorial. onCreate first copies
 * the intent extras into fields, then the "modalita" extra picks one init method to build the
 * layout from them. The time-killer path submits the score to a leaderboard, runs the achievement
 * checker and posts to Facebook scores through postScore. The puzzle path changes the shared
 * PuzzleActivity.numeroVite lives counter. Publish-permission requests set
 * MainActivity.pendingPublishReauthorization, and their result comes back through onActivityResult
 * with REAUTH_ACTIVITY_CODE.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.widget.WebDialog;

import it.qualador.five5colors.utils.AchievementTimeKillerChecker;
import it.qualador.five5colors.utils.Effect;
import it.qualador.five5colors.utils.MagicTextView;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class EndGameActivity extends Activity {

	private FiveColorsApplication application;
	private Effect stellaPresa;
	private Effect zeroStelle;
	private Button repeat;
	private Button next;
	private ImageView stellina1;
	private ImageView stellina2;
	private ImageView stellina3;
	private int numeroMosse;
	private String soluzione;
	private int numeroMieMosse;
	private long punteggio;
	private int tempo;
	private TextView numeroMosseTv;
	private TextView punteggioTv;
	private TextView tempoTv;
	private TextView messaggioTv;
	private int modalita;
	private TextView scoreTv;
	private int numeroStelline;
	/**
	 * Holds the open web dialog; the completion listener sets it back to null.
	 */
	private WebDialog dialog;

	/**
	 * Request code that ties the publish-permission result in onActivityResult to
	 * requestPublishPermissions.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	/**
	 * The only permission checked with containsAll before posting scores or asking for
	 * reauthorization.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		application = (FiveColorsApplication) getApplication();

		// Both sounds read the same "AUDIO_ABILITATO" setting, which defaults to enabled when it
		// is not stored.
		stellaPresa = new Effect(this, R.raw.objective_achieved_01, application.getSettings().getBoolean(
				"AUDIO_ABILITATO", true));
		zeroStelle = new Effect(this, R.raw.objective_failed_02, application.getSettings().getBoolean(
				"AUDIO_ABILITATO", true));

		numeroStelline = getIntent().getIntExtra("numeroStelline", 0);
		punteggio = getIntent().getLongExtra("punteggio", 0);
		numeroMosse = getIntent().getIntExtra("numeroMosse", 0);
		numeroMieMosse = getIntent().getIntExtra("numeroMieMosse", 0);
		soluzione = getIntent().getStringExtra("soluzione");
		// Turns the remaining countdown into seconds used out of 60: a countdown of 45 gives 15,
		// and a missing extra gives 60.
		tempo = 60 - getIntent().getIntExtra("countdown", 0);
		// 1 = challenge, 2 = puzzle, 3 = time killer, 4 = tutorial
		modalita = getIntent().getIntExtra("modalita", 1);
		// A modalita value outside 1 to 4 matches no case, so no content view is set.
		switch (modalita) {
			case 2:
			case 4:
				initPuzzle();
				break;
			case 3:
				initTimeKiller();
				break;
			case 1:
				initChallengeNew();
				break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		application.checkForUpdates(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the reauthorization result is forwarded to the active Facebook session so it can
		// finish the publish-permission flow; other request codes are ignored.
		if (requestCode == REAUTH_ACTIVITY_CODE) {

			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Stays empty for an unknown mode, so the tracked name then ends in a bare trailing space.
		String modalitaNome = "";
		switch (modalita) {
			case 3:
				modalitaNome = "timekiller";
				break;
			case 2:
				modalitaNome = "puzzle";
				break;
			case 4:
				modalitaNome = "tutorial";
				break;
			case 1:
				modalitaNome = "challenge";
				break;
		}
		FiveColorsApplication.tracciaActivity("EndGameActivity " + modalitaNome);

	}

	private void initTimeKiller() {
		setContentView(R.layout.dialog_end_game_tk);
		FiveColorsApplication.applyCustomFont((ViewGroup) findViewById(R.id.deg_main), FiveColorsApplication.FACEBOOK);
		((MagicTextView) findViewById(R.id.ed_messaggio)).setTypeface(FiveColorsApplication.FACEBOOK);
		((MagicTextView) findViewById(R.id.ed_punti)).setTypeface(FiveColorsApplication.PROXIMA);
		next = (Button) findViewById(R.id.ed_next);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EndGameActivity.this.setResult(1);
				EndGameActivity.this.finish();
			}
		});
		stellaPresa.play();
		// A score above 1,500,000 becomes 0 before it is shown and submitted, and postScore then
		// skips it because it posts only positive scores.
		if (punteggio > 1500000) {
			punteggio = 0;
		}

		punteggioTv = (TextView) findViewById(R.id.ed_tv_punteggio);
		punteggioTv.setText(punteggio + "");
		application.submitScore(getString(R.string.leaderboard_timekiller), punteggio);
		postScore(punteggio);

		// Defaults to 1 when the extra is missing, and the same count feeds both the label and the
		// endurance check.
		int tkGiocati = getIntent().getIntExtra("tkGiocati", 1);
		numeroMosseTv = (TextView) findViewById(R.id.ed_tv_mosse);
		numeroMosseTv.setText(getString(R.string.ed_schemi_giocati) + " " + tkGiocati);

		// The average score is updated before the checker calls, and salvaTutto runs only after
		// every check.
		application.getAchievementsTk().aggiornaPunteggioMedioFluke(punteggio);
		AchievementTimeKillerChecker checker = application.getAchievementTimeKillerChecker();
		checker.incrementaPlayFreak(application);
		checker.grandMaster(punteggio);
		checker.perfectHit(punteggio);
		checker.endurance(tkGiocati);
		checker.notAFluke();
		checker.prime(punteggio);
		checker.unlockChartsMan(punteggio);
		checker.salvaTutto();

	}

	private void initChallengeNew() {
		setContentView(R.layout.dialog_end_game_challenge_new);
		FiveColorsApplication.applyCustomFont((ViewGroup) findViewById(R.id.deg_main), FiveColorsApplication.FACEBOOK);
		((MagicTextView) findViewById(R.id.ed_messaggio)).setTypeface(FiveColorsApplication.FACEBOOK);
		((MagicTextView) findViewById(R.id.ed_punti)).setTypeface(FiveColorsApplication.PROXIMA);
		next = (Button) findViewById(R.id.ed_next);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EndGameActivity.this.setResult(1);
				EndGameActivity.this.finish();
			}
		});
		// Reads the same extra onCreate already stored, so the value is unchanged.
		numeroMieMosse = getIntent().getIntExtra("numeroMieMosse", 0);

		// moves beyond the solution are subtracted from the solution's move count
		int cristiani = (numeroMosse - (numeroMieMosse - numeroMosse));
		// Worked example: with a 10-move solution, 13 moves give 10 - 3 = 7, so 700 points; 8
		// moves give 12, so 1200; 25 moves give -5, which the next line clamps to 0.
		int puntiMosse = cristiani * 100;
		puntiMosse = puntiMosse < 0 ? 0 : puntiMosse;

		int puntiTempo = getIntent().getIntExtra("tempo", 0);
		int numeroRound = getIntent().getIntExtra("numeroRound", 0);
		int stellaColorata = 0;
		// The round bonus applies only when the move count exactly equals the solution's: in round
		// 3 that is 300.
		if ( numeroMieMosse == numeroMosse ) {
			stellaColorata = 100 * numeroRound;
		}

		// The yellow star needs fewer moves than the solution and tempo above 0, which means the
		// countdown extra was below 60 or missing.
		if ( numeroMieMosse < numeroMosse && tempo > 0 ) {
			((ImageView) findViewById(R.id.ed_iv_stella)).setImageResource(R.drawable.staryellow_due);
		}

		// For example, 700 move points plus 40 time points plus 0 bonus gives 740.
		int tot = puntiMosse + puntiTempo + stellaColorata;

		MagicTextView messaggio = (MagicTextView) findViewById(R.id.ed_messaggio);
		messaggio.setText(getString(R.string.ed_round) + " " + numeroRound);

		TextView puntiMosseTv = (TextView) findViewById(R.id.ed_tv_mosse);
		TextView secondiTv = (TextView) findViewById(R.id.ed_tv_secondi);
		TextView stellaColorataTv = (TextView) findViewById(R.id.ed_stella_colorata);
		puntiMosseTv.setText(puntiMosse + "");
		secondiTv.setText(puntiTempo + "");
		stellaColorataTv.setText(stellaColorata + "");

		// In this layout the field points at the total-points view, not a move count.
		numeroMosseTv = (TextView) findViewById(R.id.ed_tv_punti_totali);
		numeroMosseTv.setText(tot + "");

	}

	@Override
	public void onBackPressed() {
		// Back returns the same code as the next button in non-tutorial modes.
		setResult(1);
		finish();
	}

	private void initPuzzle() {
		setContentView(R.layout.dialog_end_game);
		// Asks for publish permission half the time, and only when the session is open, no request
		// is pending and the permission is missing.
		Random r = new Random();
		int random = r.nextInt(2);
		if ( random == 0 ) {
			Session session = Session.getActiveSession();
			if ( session != null && session.isOpened() && !MainActivity.pendingPublishReauthorization ) {
				List<String> permissions = session.getPermissions();
				if ( !permissions.containsAll(PERMISSIONS) ) {
					requestPublishPermissions(session);
				}
			}
		}

		FiveColorsApplication.applyCustomFont((ViewGroup) findViewById(R.id.deg_main), FiveColorsApplication.FACEBOOK);
		((MagicTextView) findViewById(R.id.ed_punti)).setTypeface(FiveColorsApplication.PROXIMA);

		// The extra is zero-based, while the level shown to the player is one-based.
		int numeroSchema = getIntent().getIntExtra("numeroSchema", 0) + 1;

		MagicTextView scrittaSopra = (MagicTextView) findViewById(R.id.egp_scritta_sopra);
		scrittaSopra.setTypeface(FiveColorsApplication.FACEBOOK);

		// More than 2 stars marks the level as failed: it costs one life, and the count is clamped
		// so it never goes below 0.
		if ( numeroStelline > 2 ) {
			scrittaSopra.setText(String.format(getString(R.string.edp_level_failed), numeroSchema + ""));
			PuzzleActivity.numeroVite--;
			if ( PuzzleActivity.numeroVite < 0 ) {
				PuzzleActivity.numeroVite = 0;
			}

			// The notification flag is false for 1 to 4 lives and true at 0 or at 5 and above; the
			// count is then saved under "numero_vite" with a synchronous commit.
			if ( PuzzleActivity.numeroVite < 5
					&& PuzzleActivity.numeroVite > 0 ) {
				application.putBoolean("notifica_set_vite", false);
			}
			else {
				application.putBoolean("notifica_set_vite", true);
			}
			application.startServizioVite();
			application.getEditor().putInt("numero_vite", PuzzleActivity.numeroVite);
			application.getEditor().commit();
			zeroStelle.play();
		}
		else {

			scrittaSopra.setText(String.format(getString(R.string.edp_level_complete), numeroSchema + ""));

			stellaPresa.play();
		}

		repeat = (Button) findViewById(R.id.ed_repeat);
		next = (Button) findViewById(R.id.ed_next);

		// Repeat is hidden once the lives run out, except in the tutorial, where this condition is
		// false, so the listener is attached.
		if ( PuzzleActivity.numeroVite <= 0  && modalita != 4) {
			repeat.setVisibility(View.GONE);
		}
		else {
			repeat.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(modalita == 4){
						EndGameActivity.this.setResult(4);
					}else{
						EndGameActivity.this.setResult(0);
					}
					EndGameActivity.this.finish();
				}
			});
		}

		// Makes sure repeat is shown in the tutorial whatever the lives count.
		if ( modalita == 4 ) {
			repeat.setVisibility(View.VISIBLE);
		}
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e("EndGame Modalita", modalita + "");
				if ( modalita == 4 ) {
					EndGameActivity.this.setResult(2);
				}
				else {
					EndGameActivity.this.setResult(1);
				}
				EndGameActivity.this.finish();
			}
		});
		stellina1 = (ImageView) findViewById(R.id.ed_stellina_1);
		stellina2 = (ImageView) findViewById(R.id.ed_stellina_2);
		stellina3 = (ImageView) findViewById(R.id.ed_stellina_3);

		punteggioTv = (TextView) findViewById(R.id.ed_tv_punteggio);
		punteggioTv.setText(punteggio + "");
		numeroMosseTv = (TextView) findViewById(R.id.ed_tv_mosse);
		numeroMosseTv.setText(numeroMieMosse + "/" + numeroMosse);
		tempoTv = (TextView) findViewById(R.id.ed_tv_tempo);
		tempoTv.setText(tempo + "s");

		// One animation instance is shared by all stars, and its listener is swapped inside each
		// onAnimationEnd to start the next star.
		final Animation animazione = AnimationUtils.loadAnimation(this, R.anim.scale);
		// -1 falls through to 0 and lights three stars in turn, 1 lights two and 2 lights one; any
		// other value, such as a failed level, lights none. A lit star is yellow when the solution
		// was beaten and green otherwise, except the first star in case 1, which is green.
		switch (numeroStelline) {
			case -1:
				Log.e("EndGame", "MENOUNO");
			case 0:
				if ( numeroMieMosse < numeroMosse ) {
					stellina1.setImageResource(R.drawable.staryellow_hd);
				}
				else {
					stellina1.setImageResource(R.drawable.stargreen_on_hd);
				}

				animazione.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The listener is replaced before the second star starts, so the end of
						// that animation triggers the third.
						animazione.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Clearing the listener ends the chain, so the third star's
								// animation triggers nothing further.
								animazione.setAnimationListener(null);
								if ( numeroMieMosse < numeroMosse ) {
									stellina3.setImageResource(R.drawable.staryellow_hd);
								}
								else {
									stellina3.setImageResource(R.drawable.stargreen_on_hd);
								}
								stellina1.clearAnimation();
								stellina2.clearAnimation();
								stellina3.startAnimation(animazione);
							}
						});
						if ( numeroMieMosse < numeroMosse ) {
							stellina2.setImageResource(R.drawable.staryellow_hd);
						}
						else {
							stellina2.setImageResource(R.drawable.stargreen_on_hd);
						}
						stellina1.clearAnimation();
						stellina2.startAnimation(animazione);

					}
				});
				stellina1.startAnimation(animazione);

				break;
			case 1:
				stellina1.setImageResource(R.drawable.stargreen_on_hd);
				animazione.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Clearing the listener here keeps the chain at two stars.
						animazione.setAnimationListener(null);
						if ( numeroMieMosse < numeroMosse ) {
							stellina2.setImageResource(R.drawable.staryellow_hd);
						}
						else {
							stellina2.setImageResource(R.drawable.stargreen_on_hd);
						}

						stellina1.clearAnimation();
						stellina2.startAnimation(animazione);

					}
				});

				stellina1.startAnimation(animazione);
				break;
			case 2:
				if ( numeroMieMosse < numeroMosse ) {
					stellina1.setImageResource(R.drawable.staryellow_hd);
				}
				else {
					stellina1.setImageResource(R.drawable.stargreen_on_hd);
				}

				stellina1.startAnimation(animazione);

				break;
			default:
				break;
		}
	}

	/**
	 * Sends the score to "me/scores" only when a session is open. If publish permission is missing
	 * and no request is pending, it asks for the permission and posts nothing this time; otherwise
	 * it posts positive scores asynchronously and only logs the outcome.
	 */
	private void postScore(final long punteggioInviato) {
		final Session session = Session.getActiveSession();
		if ( session != null && session.isOpened() ) {
			
			Log.e("PENDING", MainActivity.pendingPublishReauthorization+"");

			List<String> permissions = session.getPermissions();
			if ( session != null && session.isOpened() && !MainActivity.pendingPublishReauthorization && !permissions.containsAll(PERMISSIONS) ) {

				requestPublishPermissions(session);

			}
			else {

				if ( punteggioInviato > 0 ) {
					Bundle fbParams = new Bundle();
					fbParams.putString("score", punteggioInviato + "");

					Request postScoreRequest = new Request(Session.getActiveSession(), "me/scores", fbParams, HttpMethod.POST,
							new Request.Callback() {
								public void onCompleted(Response response) {
									FacebookRequestError error = response.getError();
									if ( error != null ) {
										Log.e("FiveColors", "Posting Score to Facebook failed: " + error.getErrorMessage());
									}
									else {
										Log.i("FiveColors", "Score posted successfully to Facebook");
									}
								}
							});

					// Execute the request
					Request.executeBatchAsync(postScoreRequest);
				}
			}
		}
	}

	/**
	 * The pending flag is set before the request, even when the session is null, so the checks in
	 * initPuzzle and postScore do not start a second request.
	 */
	void requestPublishPermissions(Session session) {
		MainActivity.pendingPublishReauthorization = true;
		if ( session != null ) {
			// Asks for the permission with a friends audience; the request code routes the result
			// to onActivityResult.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS).setRequestCode(REAUTH_ACTIVITY_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	/**
	 * Builds and shows a Facebook web dialog for the given action and parameters, keeping it in
	 * the dialog field until it completes.
	 */
	public void showDialogWithoutNotificationBar(final String action, final Bundle params) {

		dialog = new WebDialog.Builder(this, Session.getActiveSession(), action, params).setOnCompleteListener(
				new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// Errors, including cancellation, lead to no further action; the dialog
						// reference is cleared either way.
						if ( error != null ) {
							if ( error instanceof FacebookOperationCanceledException ) {
							}
						}
						dialog = null;
					}
				}).build();

		dialog.show();
	}

}
