package it.qualador.five5colors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class TutorialPuzzleActivity extends Activity {
	public static final String MOSTRARE_TUTORIAL_PUZZLE = "MOSTRARE_TUTORIAL_PUZZLE";
	private Button okButton;
	private CheckBox nonMostrare;
	private FiveColorsApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_puzzle);

		application = (FiveColorsApplication) getApplication();

		okButton = (Button) findViewById(R.id.at_ok_button);
		nonMostrare = (CheckBox) findViewById(R.id.checkBox1);

		nonMostrare.setTypeface(FiveColorsApplication.PROXIMA_BOLD);
		((TextView) findViewById(R.id.at_tv_obiettivo_tx)).setTypeface(FiveColorsApplication.PROXIMA);
		((TextView) findViewById(R.id.at_istruzioni)).setTypeface(FiveColorsApplication.FACEBOOK);
		okButton.setTypeface(FiveColorsApplication.FACEBOOK);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nonMostrare.isChecked()) {
					application.putBoolean(MOSTRARE_TUTORIAL_PUZZLE, false);
				}
				startActivity(new Intent(TutorialPuzzleActivity.this, PuzzleActivity.class));
				finish();
			}
		});
	}
}
