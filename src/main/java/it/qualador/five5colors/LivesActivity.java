/*
 * Shows the stored life count out of five and a countdown to the next refill while lives are
 * missing. It also offers asking Facebook friends for lives or opening the store page of the paid
 * version. Lives are kept in the application's settings under numero_vite, and the next refill
 * time under attesa_vita. LivesReceiver writes both values and this screen only reads them. Below
 * five lives it starts the refill service and a chained countdown that re-reads the settings each
 * time it ends. The ask button returns CALL_ACTIVITY_LOGIN to the caller when no Facebook session
 * is open.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.util.Calendar;

public class LivesActivity extends Activity{

	/**
	 * Preference key shared with LivesReceiver, which posts the full-lives notification only while
	 * this is true; a missing value counts as true.
	 */
	public static final String NOTIFICA_SET_VITE = "notifica_set_vite";
	private FiveColorsApplication application;
	private TextView messaggio, vite, timer, testoTimer, testoNotifica;
	private ToggleButton notificaVite;
	/**
	 * Holds the countdown currently running; each chained timer replaces it, so onDestroy cancels
	 * the latest one.
	 */
	private CountDownTimer cdt;
	private LinearLayout quadrato;
	private int numeroVite;
	private Button askLives;
	private WebDialog dialog;
	private ImageView pro;

	private Animation mWobbleAnim;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vite);
		application = (FiveColorsApplication) getApplication();
		FiveColorsApplication.applyCustomFont((ViewGroup)findViewById(R.id.av_main), FiveColorsApplication.PROXIMA);
		messaggio = (TextView)findViewById(R.id.av_messaggio);
		vite = (TextView)findViewById(R.id.av_numero_vite);
		testoTimer =  (TextView)findViewById(R.id.av_testo_timer);
		testoNotifica = (TextView)findViewById(R.id.av_testo_notifica);
		timer = (TextView)findViewById(R.id.av_timer);
		notificaVite = (ToggleButton)findViewById(R.id.av_toggle_notifica);
		vite.setTypeface(FiveColorsApplication.FACEBOOK);
		timer.setTypeface(FiveColorsApplication.FACEBOOK);

		quadrato = (LinearLayout)findViewById(R.id.av_linear_quadrato);
		// A missing value counts as a full set of five lives.
		numeroVite = application.getSettings().getInt("numero_vite", 5);
		vite.setText(""+numeroVite);

		// Every time this screen is created the notification preference is set back to true,
		// before the toggle listener is attached.
		application.putBoolean(NOTIFICA_SET_VITE, true);

		mWobbleAnim = AnimationUtils.loadAnimation(this, R.anim.wobble);

		pro = (ImageView)findViewById(R.id.gopro);
		pro.startAnimation(mWobbleAnim);

		pro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=it.qualador.five5colorspro"));
				startActivity(marketIntent);
			}
		});

		notificaVite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				application.putBoolean(NOTIFICA_SET_VITE, isChecked);
			}
		});
		
		// Zero or fewer lives counts as having lost them all for the achievement checker.
		if(numeroVite <= 0)
		{
			// Achievement
			application.getAchievementPuzzleChecker().loseAllLives();
		}

		// Below five lives the refill service is started and the alarm for this intent with the
		// CODICE_VITE request code is cancelled before the countdown begins.
		if(numeroVite < 5)
		{ // Devo fare il timer

			application.startServizioVite();
			AlarmManager alarmManagerstop = (AlarmManager) getSystemService(ALARM_SERVICE);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, FiveColorsApplication.CODICE_VITE, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManagerstop.cancel(pendingIntent);

			// Remaining time is the stored refill deadline minus now. For example, a deadline
			// 180000 ms ahead shows 03:00 and ticks about every 1.1 seconds.
			long tempo = application.getSettings().getLong("attesa_vita", 1) - Calendar.getInstance().getTimeInMillis();// Calcola il tempo che manca -- si fa con una istanza molto sfigata di calendar
			cdt = new CountDownTimer(tempo, 1100) {

				@Override
				public void onTick(long millisUntilFinished) {
					timer.setText(formatTime(millisUntilFinished));
				}

				@Override
				public void onFinish() {
					timer.setText("00:00");
					// Lives are read again because LivesReceiver may have added one while the
					// timer ran.
					numeroVite = application.getSettings().getInt("numero_vite", 5);
					vite.setText(""+numeroVite);
					// Lives still missing: count down to the deadline LivesReceiver moved, or check
					// again in a second while it has not run yet.
					if(numeroVite < 5)
					{
						// The new timer forwards to this one, so each finish repeats the re-read
						// and the chaining until five lives are stored. The wait is at least one
						// second when the deadline has already passed.
						final CountDownTimer questo = this;
						long resto = application.getSettings().getLong("attesa_vita", 1) - Calendar.getInstance().getTimeInMillis();
						cdt = new CountDownTimer(Math.max(resto, 1000), 1100) {
							public void onTick(long millisUntilFinished) { questo.onTick(millisUntilFinished); }
							public void onFinish() { questo.onFinish(); }
						}.start();
					}
				}
			};

			cdt.start();
		}
		else
		{
			// At five lives the countdown box is hidden and no timer is created, so cdt stays
			// null.
			quadrato.setVisibility(View.GONE);
		}

		// The caller sets the extra "no" to true to replace the message with the no-lives text.
		boolean no = getIntent().getBooleanExtra("no", false);
		if(no)
			messaggio.setText(R.string.av_vite_messaggio);

		// Gestisce il click sul bottone Ask Facebook
		askLives = (Button)findViewById(R.id.av_chiedi_su_fb);
		askLives.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Session session = Session.getActiveSession();

				// Without an opened session the caller is asked to log in through the result code,
				// since the request dialog needs the active session.
				if (session == null || !session.isOpened()) 
				{
					setResult(MainActivity.CALL_ACTIVITY_LOGIN);
					finish();
				}
				else
				{
					sendChallenge();
				}
			}
		});

		askLives.setTypeface(FiveColorsApplication.FACEBOOK);

	}

	@Override
	protected void onStart(){
		super.onStart();
		FiveColorsApplication.tracciaActivity("LivesActivity");
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Stops the running countdown so it no longer updates the views of this closed screen.
		if(cdt != null)
			cdt.cancel();
	}
	/**
	 * Converte i secondi rimasti in formato mm:ss
	 * @param millis
	 * @return
	 */
	public String formatTime(long millis) {
		String output = "00:00";

		// Hours are dropped. For example, 125500 ms gives 125 s, which is 2 min 5 s, or "02:05".
		// 3725000 ms gives 62 minutes, which wraps to 2, so it also shows "02:05".
		long seconds = millis / 1000;
		long minutes = seconds / 60;

		seconds = seconds % 60;
		minutes = minutes % 60;

		String sec = String.valueOf(seconds);
		String min = String.valueOf(minutes);

		// Single digits get a leading zero.
		if ( seconds < 10 )
			sec = "0" + seconds;
		if ( minutes < 10 )
			min = "0" + minutes;

		output = min + ":" + sec;

		return output;

	}

	/**
	 * Manda una richiesta a Facebook
	 */
	private void sendChallenge() {
		Bundle params = new Bundle();
		params.putString("message", "Play 5 Colors!");

		showDialogWithoutNotificationBar("apprequests", params);
	}

	/**
	 * Mostra la dialog di richiesta di coinvolgimento a Facebook
	 * @param actionName
	 * @param params
	 */
	public void showDialogWithoutNotificationBar(String actionName, Bundle params) {
		// The dialog uses the active session, which the ask button's listener has already checked
		// is open.
		dialog = new WebDialog.Builder(this, Session.getActiveSession(),
				actionName, params).
				setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						// Only a request sent without error shows the confirmation toast, counts
						// toward the ask-for-lives achievement and clears the dialog reference. An
						// error is ignored.
						if (error == null) {
							Toast.makeText(LivesActivity.this, getString(R.string.richiesta_inviata), Toast.LENGTH_LONG).show();
							application.getAchievementPuzzleChecker().incrementaAsk4Lives();
							dialog = null;
						}
					}
				}).build();
		dialog.show();
	}

}
