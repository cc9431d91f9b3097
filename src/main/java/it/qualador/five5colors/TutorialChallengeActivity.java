/*
 * Shows a tutorial layout with a do-not-show-again checkbox and an OK button. OK stores the
 * opt-out under a key, opens the next screen and finishes. getLayout, getChiave and getProssima
 * are the three hooks a subclass overrides to reuse this flow with another layout, key and
 * destination.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class TutorialChallengeActivity extends Activity {
	public static final String MOSTRARE_TUTORIAL_CHALLENGE = "MOSTRARE_TUTORIAL_CHALLENGE";
	protected FiveColorsApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		application = (FiveColorsApplication) getApplication();
		final CheckBox nonMostrare = (CheckBox) findViewById(R.id.checkBox1);
		FiveColorsApplication.applyCustomFont((ViewGroup) findViewById(android.R.id.content), FiveColorsApplication.PROXIMA);
		findViewById(R.id.at_ok_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (nonMostrare.isChecked()) {
					// Writes false under the key from getChiave; nothing is written when the box
					// is unchecked.
					application.putBoolean(getChiave(), false);
				}
				startActivity(new Intent(TutorialChallengeActivity.this, getProssima()));
				// finish removes the tutorial from the back stack, so Back from the next screen
				// does not return here.
				finish();
			}
		});
	}

	protected int getLayout() {
		return R.layout.activity_tutorial_challenge;
	}

	protected String getChiave() {
		return MOSTRARE_TUTORIAL_CHALLENGE;
	}

	// come MainActivity.apriSfide: senza utente si passa dal login
	protected Class<?> getProssima() {
		return application.getUtente() != null ? SfideActivity.class : LoginPrimaActivity.class;
	}
}
