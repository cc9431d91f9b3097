package it.qualador.five5colors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

public class TutorialChallengeActivity extends Activity {
	public static final String MOSTRARE_TUTORIAL_CHALLENGE = "MOSTRARE_TUTORIAL_CHALLENGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_challenge);
		final FiveColorsApplication application = (FiveColorsApplication) getApplication();
		final CheckBox nonMostrare = (CheckBox) findViewById(R.id.checkBox1);
		FiveColorsApplication.applyCustomFont((ViewGroup) findViewById(android.R.id.content), FiveColorsApplication.PROXIMA);
		findViewById(R.id.at_ok_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (nonMostrare.isChecked()) {
					application.putBoolean(MOSTRARE_TUTORIAL_CHALLENGE, false);
				}
				// come MainActivity.apriSfide: senza utente si passa dal login
				Intent intent = new Intent(TutorialChallengeActivity.this, application.getUtente() != null ? SfideActivity.class : LoginPrimaActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
}
