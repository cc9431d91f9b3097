/*
 * Shows a sign-in prompt whose message uses the PROXIMA typeface. Tapping the sign-in button
 * returns MainActivity.CALL_GOOGLE_LOGIN as the result and closes, so the caller performs the
 * login itself. Each resume asks the application to check for updates.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class GoogleLoginActivity extends Activity implements View.OnClickListener {
	
	FiveColorsApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_google);
		application = (FiveColorsApplication) getApplication();
		
		TextView messaggio = (TextView)findViewById(R.id.dg_messaggio);
		messaggio.setTypeface(FiveColorsApplication.PROXIMA);
		findViewById(R.id.sign_in_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Bottone premuto
		setResult(MainActivity.CALL_GOOGLE_LOGIN);
		finish();
	}

	@Override
	protected void onResume(){
		super.onResume();
		application.checkForUpdates(this);
	}
}
