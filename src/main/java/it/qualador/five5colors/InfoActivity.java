/*
 * Shows the activity_info layout and has no logic beyond inflating it.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.os.Bundle;

/**
 * Credits, opened from the settings.
 */
public class InfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);
	}
}
