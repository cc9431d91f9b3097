/*
 * Username-and-password login screen that can also open signup, or send the caller back to start
 * Facebook login. The login button runs ClassicLoginTask, which posts the credentials, GCM
 * registration id and country to the server off the main thread. A success code hands the returned
 * user JSON to salvaEIndietro, which stores it in the application and closes with result 0. Result
 * 100 asks the caller to do the Facebook login, either directly or when signup reports it, and
 * back closes with -1. A network failure cancels the task, so onCancelled shows the no-connection
 * dialog instead of onPostExecute running.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.DialogProgressBar;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.StandardDialog;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends Activity {
	private static final String TAG = "LoginActivity";
	protected AsyncTask<GraphUser, Integer, RispostaServer> facebookLoginTask;
	private Button facebookLogin,	login, signup;
	private EditText username, password;
	private TextView passwordDimenticata;
	private Dialog dialog;
	private FiveColorsApplication application;
	private DialogProgressBar dpb;
	
	private boolean isResumed = false;
	
	private boolean vengoDaDentro = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		application = (FiveColorsApplication) getApplication();

		FiveColorsApplication.applyCustomFont((ViewGroup)findViewById(R.id.al_main), FiveColorsApplication.PROXIMA);
		
		getElementi();

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields need more than two characters after trimming. For example, "ab" is
				// ignored with no message.
				if(username.getText().toString().trim().length() > 2)
				{
					if(password.getText().toString().trim().length() > 2)
					{
						new ClassicLoginTask().execute();
					}
				}
			}
		});

		signup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
				// Request code 100; onActivityResult looks only at the result code.
				startActivityForResult(intent, 100);
			}
		});

		facebookLogin.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				// Result 100 hands the Facebook login over to the caller.
				setResult(100);
				finish();
			}
		});

		login.setTypeface(FiveColorsApplication.FACEBOOK);
		signup.setTypeface(FiveColorsApplication.FACEBOOK);
		facebookLogin.setTypeface(FiveColorsApplication.FACEBOOK);

	}

	

	private void getElementi() {
		facebookLogin = (Button)findViewById(R.id.loginButton);
		username = (EditText)findViewById(R.id.login_username);
		password = (EditText)findViewById(R.id.login_password);
		login = (Button)findViewById(R.id.login_login);
		signup = (Button)findViewById(R.id.login_registrati);
		passwordDimenticata = (TextView)findViewById(R.id.login_password_dimenticata_clicca_qui);
	}

	@Override
	protected void onStart(){
		super.onStart();
		FiveColorsApplication.tracciaActivity("Login 2");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		application.checkForUpdates(this);
		isResumed = true;
		// Facebook
		Session session = Session.getActiveSession();
		// The application counts as logged in only when an opened Facebook session exists and it
		// already holds the Facebook user.
		if (session != null && session.isOpened()) {
			if(application.getCurrentFBUser() != null)
			{
				application.setLoggedIn(true);
			}
			else
			{
				application.setLoggedIn(false);
			}
		}else{
			application.setLoggedIn(false);
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		isResumed = false;
	}

	// Classe che si occupa del login su server FiveColors tramite facebook
		public class FacebookLoginTask extends
		AsyncTask<GraphUser, Integer, RispostaServer> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected RispostaServer doInBackground(GraphUser... parametri) {

				GraphUser user = parametri[0];
				
				String regId = GCMRegistrar.getRegistrationId(LoginActivity.this);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// The request carries act 4 with the Facebook id, name, username, upper-case
				// country code and GCM registration id.
				params.add(new BasicNameValuePair("act", "4"));
				params.add(new BasicNameValuePair("facebookId", user.getId()));
				params.add(new BasicNameValuePair("nome", user.getName()));
				params.add(new BasicNameValuePair("nick", user.getUsername()));
				params.add(new BasicNameValuePair("nazionalita", getResources().getConfiguration().locale.getCountry().toString().toUpperCase()));
				params.add(new BasicNameValuePair("deviceID",regId));

				RispostaServer risposta;
				try {
					risposta =  RestClient.doPostEccezione("https://game-server.example/utenti", params, RispostaServer.class);
				} catch (IOException e) {
					// On a network error a placeholder response with code -1 is returned.
					// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute.
					risposta = new RispostaServer(-1);
					cancel(false);
				}

				return risposta;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				StandardDialog sd = new StandardDialog(LoginActivity.this, getString(R.string.no_internet), true, false);
				sd.show();
			}

			@Override
			protected void onPostExecute(RispostaServer risposta) {
				super.onPostExecute(risposta);
				int codice = risposta.getCodice();
				// Any exception from dismissing the progress dialog is swallowed, so the response
				// code is still handled.
				try{
					dpb.dismiss();
				}catch(Exception e)
				{

				}
				switch (codice) {

				case 107:
					// finish follows, so this branch closes the screen even when salvaEIndietro
					// could not parse the user.
					salvaEIndietro(risposta.getExtraData());
					finish();
					break;


				default:
					break;
				}
			}

		}
		

		// Classe che si occupa del login usando username e password su server FiveColors
		public class ClassicLoginTask extends AsyncTask<Void, Integer, RispostaServer> {
			/**
			 * Progress dialog shown in onPreExecute and dismissed once the response arrives or the
			 * request fails.
			 */
			DialogProgressBar pb;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pb = new DialogProgressBar(LoginActivity.this, getString(R.string.fi_loading));
				pb.show();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				StandardDialog sd = new StandardDialog(LoginActivity.this, getString(R.string.no_internet), true, false);
				sd.show();
			}

			@Override
			protected RispostaServer doInBackground(Void... args) {

				String regId = GCMRegistrar.getRegistrationId(LoginActivity.this);

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// act 3 with the trimmed nick and password, matching the length check in the login
				// listener, plus the device id, country and platform.
				params.add(new BasicNameValuePair("act", "3"));
				params.add(new BasicNameValuePair("nick", username.getText().toString().trim()));
				params.add(new BasicNameValuePair("password", password.getText().toString().trim()));
				params.add(new BasicNameValuePair("deviceID",regId));
				params.add(new BasicNameValuePair("nazionalita", getResources().getConfiguration().locale.getCountry().toString().toUpperCase()));
				params.add(new BasicNameValuePair("device", "android"));



				RispostaServer risposta ;
				try {
					risposta =  RestClient.doPostEccezione("https://game-server.example/utenti", params, RispostaServer.class);
				} catch (IOException e) {
					// Same failure path as the Facebook task: code -1, then cancel, so onCancelled
					// shows the no-connection dialog.
					risposta = new RispostaServer(-1);
					pb.dismiss();
					cancel(false);
				}

				return risposta;
			}

			@Override
			protected void onPostExecute(RispostaServer risposta) {
				super.onPostExecute(risposta);
				int codice = risposta.getCodice();

				pb.dismiss();
				switch (codice) {
				// 104 saves the user and closes the screen, and 105 shows the login-failed dialog
				// and keeps the screen open. Any other code does nothing.
				case 104:
					salvaEIndietro(risposta.getExtraData());
					break;
				case 105:
					StandardDialog sd = new StandardDialog(LoginActivity.this, getString(R.string.login_fallito), true, false);
					sd.show();
					break;

				default:
					break;
				}
			}

		}
		
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Signup returning 100 is passed on to this screen's caller. Returning 101 closes this
			// screen too, without setting a result here.
			if(resultCode == 100)
			{ // probabilmente l'utente si è loggato...
				setResult(100);
				finish();
			}
			else if(resultCode == 101)
			{
				finish();
			}
		}
		
		
		
		@Override
		public void onBackPressed() {
			// Back closes with result -1, which is distinct from 0 after a login and 100 for
			// Facebook.
			setResult(-1);
			finish();
		}


		/** SALVA I VALORI DELL'UTENTE E VA ALLA MAIN ACTIVITY **/
		public void salvaEIndietro(String risposta){

			// The server's extra data is parsed as JSON into Utente. On any exception the
			// no-connection message shows and this screen stays open with no result set.
			try{	
				Gson gson = new Gson();
				Utente utente =  gson.fromJson(risposta, Utente.class);
				application.setUtente(utente);
				
				if(application.getUtente().getFacebookId() != null && application.getUtente().getFacebookId().length() > 0)
				{
				}
				// Called only after the parsed user has been stored in the application.
				application.aggiornaUtente();

				setResult(0);
				finish(); // ora l'utente potrà vedere le sue cose fichissime
			}
			catch (Exception e) {
				new StandardDialog(LoginActivity.this, getString(R.string.no_internet), true, false).show();
			}
		}



}
