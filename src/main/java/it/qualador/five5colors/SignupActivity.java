/*
 * Collects a nick, a password and an avatar number, then SignupTask posts them in the background
 * with the device's GCM registration id and the locale's country code. Only a server reply of 101
 * closes the screen: the user JSON in extraData becomes the application's user and is passed to
 * aggiornaUtente before setResult. A reply of 100 shows registrazione_ko in the esito text and
 * leaves the form open for another try. Any other code changes nothing visible.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.Avatar;
import it.qualador.five5colors.utils.DialogProgressBar;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.StandardDialog;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sign up with nick, password and avatar. Returns 100 when the user chooses Facebook instead,
 * 101 once registered and logged in.
 */
public class SignupActivity extends Activity {
	private FiveColorsApplication application;
	private EditText username, password;
	private ImageView avatar;
	private TextView esito;
	/**
	 * The 1-based avatar number; it starts at the first avatar and is sent as the avatar
	 * parameter.
	 */
	private int numeroAvatar = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		application = (FiveColorsApplication) getApplication();
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.signup_password);
		esito = (TextView) findViewById(R.id.signup_esito);
		avatar = (ImageView) findViewById(R.id.signup_avatar);
		avatar.setImageResource(Avatar.getAvatar(numeroAvatar, true));
		// Each tap cycles through 1 to NUMERO_AVATAR, and the modulo wraps the last number back to
		// 1: if NUMERO_AVATAR were 10, 9 would go to 10 and 10 would go to 1.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ogni tocco passa all'avatar successivo
				numeroAvatar = numeroAvatar % Avatar.NUMERO_AVATAR + 1;
				avatar.setImageResource(Avatar.getAvatar(numeroAvatar, true));
			}
		});
		findViewById(R.id.signup_registrati).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields need at least three characters after trimming; shorter input is
				// ignored without any message.
				if (username.getText().toString().trim().length() > 2 && password.getText().toString().trim().length() > 2)
					new SignupTask().execute();
			}
		});
		findViewById(R.id.facebookSignup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result 100 sends the caller to the Facebook sign-up; no request is made from
				// here.
				setResult(100);
				finish();
			}
		});
	}

	public class SignupTask extends AsyncTask<Void, Integer, RispostaServer> {
		DialogProgressBar pb;

		@Override
		protected void onPreExecute() {
			pb = new DialogProgressBar(SignupActivity.this, getString(R.string.fi_registering));
			pb.show();
		}

		@Override
		protected RispostaServer doInBackground(Void... args) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "0"));
			params.add(new BasicNameValuePair("nick", username.getText().toString().trim()));
			params.add(new BasicNameValuePair("password", password.getText().toString().trim()));
			// The GCM registration id is read when the request is built and is sent with the
			// account data.
			params.add(new BasicNameValuePair("deviceID", GCMRegistrar.getRegistrationId(SignupActivity.this)));
			params.add(new BasicNameValuePair("device", "android"));
			params.add(new BasicNameValuePair("avatar", numeroAvatar + ""));
			// The country code of the current locale, upper-cased; for example, a locale it_IT
			// gives "IT".
			params.add(new BasicNameValuePair("nazionalita", getResources().getConfiguration().locale.getCountry().toUpperCase()));
			try {
				return RestClient.doPostEccezione("https://game-server.example/utenti", params, RispostaServer.class);
			} catch (IOException e) {
				// cancel(false) routes completion to onCancelled, which shows the no-internet
				// dialog; the -1 response is never delivered to onPostExecute.
				cancel(false);
				return new RispostaServer(-1);
			}
		}

		@Override
		protected void onCancelled() {
			pb.dismiss();
			new StandardDialog(SignupActivity.this, getString(R.string.no_internet), true, false).show();
		}

		@Override
		protected void onPostExecute(RispostaServer risposta) {
			pb.dismiss();
			switch (risposta.getCodice()) {
			case 100:
				esito.setText(R.string.registrazione_ko);
				break;
			case 101:
				// extraData carries the registered user as JSON; it is stored in the application
				// first and then passed on through aggiornaUtente.
				application.setUtente(new Gson().fromJson(risposta.getExtraData(), Utente.class));
				application.aggiornaUtente();
				setResult(101);
				finish();
				break;
			}
		}
	}
}
