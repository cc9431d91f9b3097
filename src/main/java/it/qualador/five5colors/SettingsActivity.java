/*
 * Shows the settings screen: a sound toggle that is saved as it changes, buttons that open the
 * info, tutorial, challenge pack and notification screens, and a Google logout button. onCreate
 * reads the saved audio flag and wires the listeners. onResume checks for updates, refreshes the
 * profile header and shows the Google logout only when both game clients exist. onDestroy saves
 * the settings.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.widget.LoginButton;

public class SettingsActivity extends Activity {
	private LoginButton facebookLogin;
	private FiveColorsApplication application;
	private ToggleButton soundButton;
	private Button notificheButton;
	private Button accountSetting;

	public static final String AUDIO_ABILITATO = "AUDIO_ABILITATO";

	private LinearLayout profilo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		application = (FiveColorsApplication) getApplication();

		profilo = (LinearLayout) findViewById(R.id.as_profilo);

		FiveColorsApplication.applyCustomFont((ViewGroup) SettingsActivity.this
				.findViewById(R.id.as_tv_settings),
				FiveColorsApplication.FACEBOOK);

		((TextView) findViewById(R.id.as_help_tv))
				.setTypeface(FiveColorsApplication.PROXIMA);
		((TextView) findViewById(R.id.as_settings_tv))
				.setTypeface(FiveColorsApplication.PROXIMA);

		soundButton = (ToggleButton) findViewById(R.id.as_sound_toggle);

		// Sound counts as on when no value has been saved yet.
		if (application.getSettings().getBoolean(AUDIO_ABILITATO, true)) {
			soundButton.setChecked(true);
		} else
			soundButton.setChecked(false);

		soundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each change of the toggle is written at once, not held until onDestroy.
				if (isChecked)
					application.putBoolean(AUDIO_ABILITATO, true);
				else
					application.putBoolean(AUDIO_ABILITATO, false);

			}
		});

		// The button with this logout id opens InfoActivity; it does not log the user out.
		findViewById(R.id.as_logout_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(SettingsActivity.this,
								InfoActivity.class);
						startActivity(intent);

					}
				});

		findViewById(R.id.as_tutorial_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(SettingsActivity.this,
								CocosActivity.class);
						// Starts the game activity with mode 4 to play the tutorial.
						intent.putExtra("modalita", 4);
						startActivity(intent);

					}
				});

		// Opens the screen for choosing the challenge ball pack.
		accountSetting = ((Button) findViewById(R.id.as_account_button));
		accountSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, SettaggiSfidaActivity.class);
				startActivity(intent);
				
			}
		});
		
		notificheButton = (Button) findViewById(R.id.as_notifiche_button);
		notificheButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this, NotificheActivity.class);
				startActivity(intent);
				
			}
		});

	}
	
	 @Override
	 protected void onStart() {
	  super.onStart();
	  FiveColorsApplication.tracciaActivity("Settings 1");
	 }
	
	@Override
	protected void onResume() {
		super.onResume();
		
	      // Runs on every resume, so the update check repeats each time the screen comes back.
	      application.checkForUpdates(this);

		application.aggiornaUtente(profilo);

		// The logout button only shows when both the games client and the app state client are
		// non-null; otherwise it is hidden.
		if (application.getGamesClient() != null
				&& application.getAppStateClient() != null) {

			findViewById(R.id.gpiu_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.gpiu_logout).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View v) {
							// Rather than logging out here, the screen closes with this result
							// code. The code reaches the caller only if this screen was started
							// for a result.
							setResult(MainActivity.CALL_LOGOUT_GOOGLE);
							finish();
						}

					});

		} else

			findViewById(R.id.gpiu_logout).setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the settings when the screen is destroyed.
		application.saveSettings();

	}

}
