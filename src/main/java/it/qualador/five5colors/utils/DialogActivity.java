/*
 * Shows a title-less dialog naming the opponent of a match that arrives as JSON in the "partita"
 * extra, followed by the "messaggio" extra text. The play button passes the same JSON string on,
 * unparsed, to PartitaActivity and closes this activity.
 */
package it.qualador.five5colors.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;

import it.qualador.five5colors.FiveColorsApplication;
import it.qualador.five5colors.PartitaActivity;
import it.qualador.five5colors.R;
import it.qualador.five5colors.mymodels.Partita;

/**
 * Popup of push code 1005: a match is ready. The play button opens PartitaActivity with it.
 */
public class DialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dialog_gioca);
		FiveColorsApplication.applyCustomFont((ViewGroup) findViewById(android.R.id.content), FiveColorsApplication.FACEBOOK);
		// the other player's nick, as the 1005 notification shows it
		Partita p = new Gson().fromJson(getIntent().getStringExtra("partita"), Partita.class);
		// The opponent is the player whose name differs from the logged-in nick: if player1 equals
		// the nick, player2 is shown, otherwise player1.
		String nick = ((FiveColorsApplication) getApplication()).getUtente().getNick();
		((TextView) findViewById(R.id.dg_messaggio)).setText((p.getPlayer1().equals(nick) ? p.getPlayer2() : p.getPlayer1()) + " " + getIntent().getStringExtra("messaggio"));
		findViewById(R.id.ad_gioca).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DialogActivity.this, PartitaActivity.class);
				intent.putExtra("partita", getIntent().getStringExtra("partita"));
				startActivity(intent);
				finish();
			}
		});
	}
}
