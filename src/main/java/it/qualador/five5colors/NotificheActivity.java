/*
 * Shows three notification toggles, stored under NOTIFICHE_ROUNDS, NOTIFICHE_PARTITE and
 * NOTIFICHE_RICHIESTE in the application's settings. onCreate reads each value to set its toggle,
 * and each toggle's listener writes a change back at once. onResume hands the profile view to the
 * application and runs its update check.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class NotificheActivity extends Activity {
	/**
	 * Keys read in onCreate. The change listeners write the same keys as string literals, so the
	 * constants and the literals must stay equal.
	 */
	public static final String NOTIFICHE_ROUNDS = "NOTIFICHE_ROUNDS";
	public static final String NOTIFICHE_PARTITE = "NOTIFICHE_PARTITE";
	public static final String NOTIFICHE_RICHIESTE = "NOTIFICHE_RICHIESTE";
	private ToggleButton checkRound;
	private ToggleButton checkPartita;
	private ToggleButton checkRichieste;
	private LinearLayout profilo;
	private FiveColorsApplication application;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifiche);
		application = (FiveColorsApplication) getApplication();
		checkRound = (ToggleButton) findViewById(R.id.an_round_check);
		checkPartita = (ToggleButton) findViewById(R.id.an_partita_check);
		checkRichieste = (ToggleButton) findViewById(R.id.an_richieste_check);
		FiveColorsApplication.applyCustomFont(((ViewGroup) findViewById(R.id.as_tv_settings)), FiveColorsApplication.PROXIMA);
		((TextView)findViewById(R.id.an_round_completato_tv)).setTypeface(FiveColorsApplication.FACEBOOK);
		((TextView)findViewById(R.id.an_partita_completata_tv)).setTypeface(FiveColorsApplication.FACEBOOK);
		((TextView)findViewById(R.id.an_richieste_tv)).setTypeface(FiveColorsApplication.FACEBOOK);
		// The default of true means each toggle shows as on until the user first turns it off.
		checkRound.setChecked(application.getSettings().getBoolean(NOTIFICHE_ROUNDS, true));
		checkPartita.setChecked(application.getSettings().getBoolean(NOTIFICHE_PARTITE, true));
		checkRichieste.setChecked(application.getSettings().getBoolean(NOTIFICHE_RICHIESTE, true));
		checkRound
				.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Each change is written at once through the application, with no separate
						// save step.
						application.putBoolean("NOTIFICHE_ROUNDS", isChecked);
					}
				});
		checkPartita
				.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						application.putBoolean("NOTIFICHE_PARTITE", isChecked);
					}
				});
		checkRichieste
				.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						application.putBoolean("NOTIFICHE_RICHIESTE", isChecked);
					}
				});
		// The profile view passed to application.aggiornaUtente on every resume.
		profilo = (LinearLayout)findViewById(R.id.as_profilo);
	}

	protected void onStart() {
		super.onStart();
		FiveColorsApplication.tracciaActivity("NotificheActivity");
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen comes back to the front, not only on the first start, and also
		// calls checkForUpdates with this activity.
		application.aggiornaUtente(profilo);
		application.checkForUpdates(this);
	}
}
