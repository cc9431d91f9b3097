/*
 * Signs the player in with Facebook and then on the game server. Tapping the Facebook button shows
 * a progress dialog and opens a session. Each session change reaches onSessionStateChange: an open
 * session fetches the user and the friend list in one batch, and if both arrive, FacebookLoginTask
 * posts the user to the server. Depending on the server's reply, the returned user is saved and
 * the activity ends, or a nickname dialog appears whose confirm button runs FacebookSignupTask. A
 * closed session logs out and finishes. The user, the friends and the login flag live on the
 * shared application object and are saved and restored across recreation.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.DialogProgressBar;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.five5colors.utils.StandardDialog;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPrimaActivity extends Activity {
	/**
	 * Request code under which the result is also forwarded to the active session in
	 * onActivityResult.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	/**
	 * Permissions compared with the open session's granted list when saved state is restored.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	private FiveColorsApplication application;
	private DialogProgressBar dpb;
	private Button nonFb;
	private Dialog dialog;
	private TextView esito;
	/**
	 * Set when the user taps the login button here. salvaEIndietro clicks the login button itself
	 * only while this is still false.
	 */
	private boolean vengoDaDentro = false;
	private LoginButton facebookLogin;
	/**
	 * Holds the running server login started by the batch callback in
	 * fetchUserInformationAndLogin.
	 */
	protected AsyncTask<GraphUser, Integer, RispostaServer> facebookLoginTask;
	private static final String PENDING_POST_KEY = "pendingPost";
	private UiLifecycleHelper fbUiLifecycleHelper;
	
	/**
	 * Shows the nickname dialog from a message posted after the server login replies. The
	 * isFinishing check keeps a dialog window from being attached to an activity that is already
	 * closing.
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(!isFinishing())
				creaDialogNick().show();
		}
	};
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_prima);
		application = (FiveColorsApplication) getApplication();
		getElementi();
		FiveColorsApplication.applyCustomFont((ViewGroup)findViewById(R.id.alp_main),FiveColorsApplication.FACEBOOK);
		((TextView)findViewById(R.id.textView1)).setTypeface(FiveColorsApplication.PROXIMA);
		((TextView)findViewById(R.id.login_or)).setTypeface(FiveColorsApplication.PROXIMA);
		nonFb = (Button)findViewById(R.id.login_no_fb);
		// Opens LoginActivity for a result. Any canceled result then reaches onActivityResult,
		// which passes RESULT_CANCELED on and closes this screen too.
		nonFb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginPrimaActivity.this, LoginActivity.class);
				startActivityForResult(intent, 111);
			}
		});
		// Creates the lifecycle helper that onResume, onPause, onActivityResult,
		// onSaveInstanceState and onDestroy all forward to, so it must exist before those run.
		initFacebook(savedInstanceState);
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		fbUiLifecycleHelper.onResume();
		Session session = Session.getActiveSession();
		// The flag is true only when there is both an open session and a fetched Facebook user. An
		// open session whose profile has not arrived yet counts as logged out.
		if (session != null && session.isOpened() && application.getCurrentFBUser() != null) {
			application.setLoggedIn(true);
		} else {
			application.setLoggedIn(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		fbUiLifecycleHelper.onPause();
	}

	private void initFacebook(Bundle savedInstanceState) {
		// Every session change is handed on with the currently active session rather than the
		// session passed to the callback.
		fbUiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(Session.getActiveSession(), state, exception);
				if (state.isOpened()) {
					if (state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
					}
				}
			}
		});
		// Lets the helper restore the session from the bundle before the saved user data below is
		// read.
		fbUiLifecycleHelper.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			boolean loggedInState = savedInstanceState.getBoolean(FiveColorsApplication.getLoggedInKey(), false);
			application.setLoggedIn(loggedInState);
			if (application.isLoggedIn()) {
				// The saved data is parsed only when the saved flag is true and the application
				// lacks the friends or the user. Otherwise the copies already in memory are kept.
				if (application.getFriends() == null || application.getCurrentFBUser() == null) {
					// Restore the user's data from the saved state (no need to fetch it online again)
					try {
						String currentFBUserJSONString = savedInstanceState.getString(FiveColorsApplication.getCurrentFbUserKey());
						if (currentFBUserJSONString != null) {
							// Rebuilds the user from the JSON string that onSaveInstanceState
							// stored from the user's inner JSON object.
							GraphUser currentFBuser = GraphObject.Factory.create(new JSONObject(currentFBUserJSONString), GraphUser.class);
							application.setCurrentFBUser(currentFBuser);
							application.setLoggedIn(true);
						}
						ArrayList<String> friendsJSONStringArrayList = savedInstanceState.getStringArrayList(FiveColorsApplication.getFriendsKey());
						if (friendsJSONStringArrayList != null) {
							ArrayList<GraphUser> friends = new ArrayList<GraphUser>();
							Iterator<String> friendsJSONStringArrayListIterator = friendsJSONStringArrayList.iterator();
							while (friendsJSONStringArrayListIterator.hasNext()) {
								// Each entry is one friend's JSON string, turned back into a
								// GraphUser in the saved order.
								friends.add(GraphObject.Factory.create(new JSONObject(friendsJSONStringArrayListIterator.next()), GraphUser.class));
							}
							application.setFriends(friends);

							// If the user is currently logged in, check to see if any permission are missing
							Session session = Session.getActiveSession();
							if (session != null && session.isOpened()) {
								List<String> permissions = session.getPermissions();
								if (!permissions.containsAll(PERMISSIONS)) {
								}
							}
						return;
						}
					} catch (JSONException e) {
						Log.e("FiveColors", e.toString());
					}
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FiveColorsApplication.tracciaActivity("Login 1");
	};
	
	/**
	 * Any opened state, including a token update, fetches the profile data again and starts the
	 * server login. Closed states log out, which finishes the activity. Other states do nothing.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// Check state and set activity state accordingly
			if (state.isOpened()) {
				// Logged-in state
				fetchUserInformationAndLogin();
			} else if (state.isClosed()) {
				// Logged-out state
				logout();
			}
	}
	
	private void getElementi() {
		facebookLogin = (LoginButton) findViewById(R.id.loginButton);
		facebookLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The progress dialog is created only when a new login is needed. With a session
				// already open, dpb may still be null or an earlier dialog, and the dismiss calls
				// elsewhere catch any exception.
				if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()){
					dpb = new DialogProgressBar(LoginPrimaActivity.this, getString(R.string.fi_loading));
					dpb.show();
				}
				vengoDaDentro = true;
				facebookLogin.setLoginListener();
				facebookLogin.performClick();
			}
		});
	}

	/**
	 * Clears the cached token along with closing the session, drops the stored game user and the
	 * button's permissions, then finishes. It reads the active session without a null check, so a
	 * session must exist.
	 */
	private void logout() {
		Session.getActiveSession().closeAndClearTokenInformation();
		application.setUtente(null);
		if (facebookLogin != null)
			facebookLogin.clearPermissions();
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded first, so the Facebook login result reaches the session before this activity
		// reacts to the result code.
		fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			break;
		// A canceled result from any activity started here is passed on to the caller, and this
		// screen closes.
		case RESULT_CANCELED:
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		case REAUTH_ACTIVITY_CODE:
			facebookLogin.performClick();
			break;
		}
		if (requestCode == REAUTH_ACTIVITY_CODE) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	/**
	 * Logs the Facebook user in on the game server.
	 */
	public class FacebookLoginTask extends AsyncTask<GraphUser, Integer, RispostaServer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Sends the Facebook id, name, username and GCM registration id with act 4 to the users
		 * endpoint. An IOException produces a reply with code -1 and cancels the task. Because the
		 * task is cancelled, onCancelled shows the no-internet dialog and onPostExecute does not
		 * run.
		 */
		@Override
		protected RispostaServer doInBackground(GraphUser... parametri) {
			RispostaServer risposta;
			GraphUser user = parametri[0];
			String regId = GCMRegistrar.getRegistrationId(LoginPrimaActivity.this);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "4"));
			params.add(new BasicNameValuePair("facebookId", user.getId()));
			params.add(new BasicNameValuePair("nome",user.getName()));
			params.add(new BasicNameValuePair("nick",user.getUsername()));
			params.add(new BasicNameValuePair("deviceID", regId));
			try {
				risposta = RestClient
						.doPostEccezione(
								"https://game-server.example/utenti",
								params, RispostaServer.class);
			} catch (IOException e) {
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			StandardDialog sd = new StandardDialog(LoginPrimaActivity.this, getString(R.string.no_internet),true,false);
			sd.show();
		}

		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			// The dismissal is attempted before branching so the spinner goes away for every code.
			// Failures, such as dpb never having been created, are swallowed.
			int codice = risposta.getCodice();
			try {
				dpb.dismiss();
			} catch (Exception e) {
			}
			// Code 106 shows the nickname dialog through myHandler. Code 107 stores the user
			// returned in the extra data and closes. Any other code drops the game user and the
			// permissions, then closes.
			switch (codice) {
			case 106:
				myHandler.sendEmptyMessage(0);
				break;
			case 107:
				salvaEIndietro(risposta.getExtraData());
				finish();
				break;
			default:
				application.setUtente(null);
				if (facebookLogin != null)
					facebookLogin.clearPermissions();
				finish();
				break;
			}
		}
	}
	
	public class FacebookSignupTask extends AsyncTask<Utente, Integer, RispostaServer> {

		@Override
		protected RispostaServer doInBackground(Utente... parametri) {
			RispostaServer risposta;
			Utente utente = parametri[0];
			String regId = GCMRegistrar.getRegistrationId(LoginPrimaActivity.this);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act", "0"));
			params.add(new BasicNameValuePair("facebookId", utente.getFacebookId()));
			params.add(new BasicNameValuePair("nome",utente.getNome()));
			params.add(new BasicNameValuePair("nick",utente.getNick()));
			params.add(new BasicNameValuePair("deviceID", regId));
			params.add(new BasicNameValuePair("device", "android"));
			params.add(new BasicNameValuePair("avatar",utente.getAvatar()+""));

			try {
				risposta = RestClient
						.doPostEccezione(
								"https://game-server.example/utenti",
								params, RispostaServer.class);
			} catch (IOException e) {
				risposta = new RispostaServer(-1);
				cancel(false);
			}
			return risposta;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			StandardDialog sd = new StandardDialog(LoginPrimaActivity.this, getString(R.string.no_internet),true,false);
			sd.show();
		}

		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			int codice = risposta.getCodice();
			// Code 100 keeps the nickname dialog open and writes a message into its esito label,
			// so another nickname can be tried. Code 101 closes the dialog, saves the returned
			// user and finishes. Anything else clears the game user and finishes.
			switch (codice) {
			case 100:
				esito.setText("Utente esistente");
				break;
			case 101:
				dialog.dismiss();
				salvaEIndietro(risposta.getExtraData());
				finish();
				break;
			default:
				application.setUtente(null);
				if (facebookLogin != null)
					facebookLogin.clearPermissions();
				finish();
				break;
			}
		}
	}
	
	/**
	 * Works only with an open session. The friends request and the me request run as one batch.
	 * Each callback stores its result only if its session is still the active one, so a session
	 * replaced in the meantime cannot overwrite the data. The batch callback then checks both
	 * values on the application: if either is missing, the spinner is dismissed and a no-internet
	 * dialog is shown; otherwise FacebookLoginTask starts with the current user.
	 */
	private void fetchUserInformationAndLogin() {
		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {

			// Get the list of friends
			Request friendsRequest = Request.newMyFriendsRequest(session,
					new Request.GraphUserListCallback() {

						@Override
						public void onCompleted(List<GraphUser> users,
								Response response) {
							FacebookRequestError error = response.getError();
							// An error loading the friends list logs out, which closes the session
							// and finishes the activity. An error loading the profile is left for
							// the batch check below.
							if (error != null) {
								// Exeception error
								logout();
							} else if (session == Session.getActiveSession()) {
								application.setFriends(users);
							}
						}
					});
			// Add the fields you want
			Bundle params = new Bundle();
			// Limits each returned friend to these three name fields.
			params.putString("fields", "name,first_name,last_name");
			friendsRequest.setParameters(params);
			// Create a new request for an HTTP GET with the
			// user ID as the Graph path.
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user,
								Response response) {
							FacebookRequestError error = response.getError();
							if (error != null) {
							} else if (session == Session.getActiveSession()) {
								application.setCurrentFBUser(user);
							}
						}
					});
			RequestBatch requestBatch = new RequestBatch(friendsRequest,
					request);
			requestBatch.addCallback(new RequestBatch.Callback() {
				@Override
				public void onBatchCompleted(RequestBatch batch) {
					// The check reads shared application state, so values left over from an
					// earlier fetch also count as present.
					if (application.getCurrentFBUser() == null
							|| application.getFriends() == null) {
						Log.e("Error", "Errore nel prendere il profilo");
						try {
							dpb.dismiss();
						} catch (Exception e) {
						}
						if (!isFinishing())
							new StandardDialog(LoginPrimaActivity.this, getString(R.string.no_internet), true, false).show();
					}else{
						facebookLoginTask = new FacebookLoginTask().execute(application.getCurrentFBUser());
					}
					
				}
			});
			requestBatch.executeAsync();
		}
	}
	
	/**
	 * Builds a new dialog on each call and points the dialog and esito fields at it.
	 * FacebookSignupTask later uses those fields to show a message or to dismiss the dialog.
	 * Cancelling the dialog logs out.
	 */
	private Dialog creaDialogNick(){
		dialog = new Dialog(LoginPrimaActivity.this,android.R.style.Theme_Translucent_NoTitleBar);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_chiedi_nick);
		final EditText username = (EditText) dialog.findViewById(R.id.dcn_username);
		username.setTypeface(FiveColorsApplication.PROXIMA);
		esito = (TextView) dialog.findViewById(R.id.dcn_esito);
		esito.setTypeface(FiveColorsApplication.PROXIMA);
		((TextView)dialog.findViewById(R.id.dcn_tv_chiedinick)).setTypeface(FiveColorsApplication.PROXIMA);
		final Button b = (Button) dialog.findViewById(R.id.dcn_conferma_nick);
		b.setTypeface(FiveColorsApplication.FACEBOOK);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// After trimming, a nickname needs at least three characters: "abc" passes, while
				// "ab" is ignored with no message. The new user gets an empty password, avatar -1
				// and the Facebook id and name of the current user.
				if (username.getText().toString().trim().length()>2) {
					GraphUser graphUser= application.getCurrentFBUser();
					String regId = GCMRegistrar.getRegistrationId(LoginPrimaActivity.this);
					Utente utente=new Utente();
					utente.setNick(username.getText().toString().trim());
					utente.setPassword("");
					utente.setDeviceID(regId);
					utente.setAvatar(-1);
					utente.setFacebookId(graphUser.getId());
					utente.setNome(graphUser.getName());
					new FacebookSignupTask().execute(utente);
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				logout();
			}
		});
		return dialog;
	}
	
	/**
	 * Parses the server's extra data as an Utente. A missing sex is filled from the Facebook
	 * gender property, and a missing nationality from the device locale's country. The user is
	 * then stored on the application and a refresh is requested. Any exception, such as
	 * unparseable JSON or no current Facebook user, logs out and finishes.
	 */
	public void salvaEIndietro(String risposta) {
		try {
			Utente u = new Gson().fromJson(risposta, Utente.class);
			if ((u.getSesso() == null || u.getSesso().length() == 0)&& application.getCurrentFBUser().getProperty("gender") != null){
				u.setSesso(application.getCurrentFBUser().getProperty("gender").toString() + "");
				Log.e("Gender", u.getSesso());
			}
			if (u.getNazionalita() == null || u.getNazionalita().length() == 0){
				// The country is upper-cased, so a locale of it_IT gives IT.
				u.setNazionalita(getResources().getConfiguration().locale.getCountry().toString().toUpperCase());
			}
			application.setUtente(u);
			// If the user has a Facebook id and the login did not start from this screen's button,
			// the login button is clicked so the Facebook session opens too.
			if (application.getUtente().getFacebookId() != null && application.getUtente().getFacebookId().length() > 0) {
				if (!vengoDaDentro)
					facebookLogin.performClick();
			}
			application.aggiornaUtente();
			application.callAggiornaUtenteTask();
			// The result is RESULT_CANCELED on this path as well. The callers finish right after
			// this method returns.
			this.setResult(RESULT_CANCELED);
		} catch (Exception e) {
			logout();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try{
		fbUiLifecycleHelper.onSaveInstanceState(outState);
		outState.putBoolean(FiveColorsApplication.getLoggedInKey(), application.isLoggedIn());
		if (application.getCurrentFBUser() != null) {
			outState.putString(FiveColorsApplication.getCurrentFbUserKey(), application.getCurrentFBUser().getInnerJSONObject().toString());
		}
		if (application.getFriends() != null) {
			outState.putStringArrayList(FiveColorsApplication.getFriendsKey(), application.getFriendsAsArrayListOfStrings());
		}
		}catch(Exception e){
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		fbUiLifecycleHelper.onDestroy();
	}
	
}
