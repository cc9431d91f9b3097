/*
 * Runs the account settings screen, where the user can log out, pick an avatar or use the Facebook
 * picture, and link a Facebook account. onCreate wires the views and listeners, then initFacebook
 * builds the UiLifecycleHelper, whose session callback sends opened sessions to a batched
 * friends-and-me request and closed sessions to logout. Logged-in flag, current user, Facebook
 * user and friends all live in the shared FiveColorsApplication. The avatar toggle listener is
 * detached while the avatar chooser is open and reattached at the end of onResume, after the
 * toggle has been synced from the stored avatar.
 */
package it.qualador.five5colors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity {

	/* ACCOUNT */
	private Button logoutButton;
	/**
	 * Checked means the Facebook picture is the avatar (value -1); unchecked stores avatar 1
	 * through changeListener.
	 */
	private ToggleButton facebookToggleButton;
	/**
	 * Clicked from code by the associa button; the login result comes back through
	 * onActivityResult and the session callback.
	 */
	private LoginButton loginButton;
	/**
	 * Hidden once the user has a non-empty Facebook id, both in onResume and after a successful
	 * fetch.
	 */
	private Button associa;

	/** Application generale */
	private FiveColorsApplication application;

	/** Keeps the Facebook session in step with the activity lifecycle */
	private UiLifecycleHelper fbUiLifecycleHelper;

	/** Are we back in the activity that is resumed ? */
	private boolean isResumed;

	/**
	 * Container that aggiornaUtente(profilo) redraws whenever the user changes.
	 */
	private LinearLayout profilo;
	private Button scegliAvatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account);

		application = (FiveColorsApplication) getApplication();
		FiveColorsApplication.applyCustomFont((ViewGroup) findViewById(R.id.as_tv_settings), FiveColorsApplication.FACEBOOK);
		((TextView) findViewById(R.id.as_settings_tv)).setTypeface(FiveColorsApplication.PROXIMA);
		((TextView) findViewById(R.id.aa_use_fb_pic_tv)).setTypeface(FiveColorsApplication.PROXIMA);

		profilo = (LinearLayout) findViewById(R.id.aa_profilo);
		associa = (Button) findViewById(R.id.aa_associa_facebook);

		loginButton = (LoginButton) findViewById(R.id.loginButton);

		facebookToggleButton = (ToggleButton) findViewById(R.id.aa_fb_toggle);

		// With no user, any Facebook token is cleared and the activity finishes, but onCreate
		// keeps running, so the NullPointerException catch below covers the missing user.
		if (application.getUtente() == null) {
			if (Session.getActiveSession() != null)
				Session.getActiveSession().closeAndClearTokenInformation();
			application.setUtente(null);
			finish();
		}

		// A session that exists but is not opened hides the toggle and its check image; with no
		// session at all they stay visible.
		if (Session.getActiveSession() != null) {
			if (!Session.getActiveSession().isOpened()) {
				facebookToggleButton.setVisibility(View.GONE);
				findViewById(R.id.aa_check_pic).setVisibility(View.INVISIBLE);
			}
		}

		// Set before the listener is attached at 102, so this initial state does not write the
		// avatar back.
		try {
			if (application.getUtente().getAvatar() != -1) {
				facebookToggleButton.setChecked(false);
			}
		} catch (NullPointerException e) {
			facebookToggleButton.setChecked(true);
		}

		logoutButton = (Button) findViewById(R.id.as_logout_button);

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});

		facebookToggleButton.setOnCheckedChangeListener(changeListener);

		scegliAvatar = (Button) findViewById(R.id.aa_scegli_avatar);
		scegliAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Detached so that onResume, on return from the chooser, can sync the toggle to
				// the newly chosen avatar without the listener overwriting it with -1 or 1.
				facebookToggleButton.setOnCheckedChangeListener(null);
				Intent intent = new Intent(AccountActivity.this, SceltaAvatarActivity.class);
				startActivity(intent);
			}
		});

		// Must run in onCreate because onResume, onPause and the other lifecycle methods all call
		// fbUiLifecycleHelper.
		initFacebook(savedInstanceState);

		associa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginButton.performClick();
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		FiveColorsApplication.tracciaActivity("Settings 2");
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.checkForUpdates(this);
		fbUiLifecycleHelper.onResume();
		isResumed = true;

		Session session = Session.getActiveSession();
		// Marked logged in only when the session is open and the Facebook user has already been
		// fetched or restored.
		if (session != null && session.isOpened() && application.getCurrentFBUser() != null) {
			application.setLoggedIn(true);

			// Gender is copied from Facebook only when the user has none, and only if Facebook
			// returned one.
			if (application.getUtente().getSesso() == null || application.getUtente().getSesso().length() == 0) {
				
				if(application.getCurrentFBUser().getProperty("gender")!=null) application.getUtente().setSesso(application.getCurrentFBUser().getProperty("gender").toString() + "");
			}
			
			if (application.getUtente().getNazionalita() == null || application.getUtente().getNazionalita().length() == 0) {
				// Nationality falls back to the device locale country, for example a locale of
				// it_IT gives "IT".
				application.getUtente().setNazionalita(getResources().getConfiguration().locale.getCountry().toString().toUpperCase());
			}

		} else {
			application.setLoggedIn(false);
		}

		if (application.getUtente().getFacebookId() != null && application.getUtente().getFacebookId().length() > 0) {
			associa.setVisibility(View.GONE);
		}

		// The stored avatar drives the toggle: -1 checks it, any other value unchecks it.
		if (application.getUtente().getAvatar() == -1) {
			facebookToggleButton.setChecked(true);
		} else {
			facebookToggleButton.setChecked(false);
		}
		application.aggiornaUtente();
		application.aggiornaUtente(profilo);
		
		// Reattached last so the setChecked calls above never trigger an avatar write.
		facebookToggleButton.setOnCheckedChangeListener(changeListener);

	}

	/**
	 * Switches the user's avatar between the Facebook picture (-1) and the default one (1)
	 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// A null user means nothing is changed or saved.
			if (application.getUtente() != null) {
				if (isChecked) {
					application.getUtente().setAvatar(-1);
				} else {
					application.getUtente().setAvatar(1);
				}
				application.aggiornaUtente();
				application.aggiornaUtente(profilo);
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		fbUiLifecycleHelper.onPause();
		isResumed = false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is needed for the Facebook login started by loginButton to finish and reach
		// the session callback.
		fbUiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// I keep the current state of Facebook aware of this activity
		fbUiLifecycleHelper.onSaveInstanceState(outState);

		// I keep the information about the current user logged in
		outState.putBoolean(FiveColorsApplication.getLoggedInKey(), application.isLoggedIn());

		// Saved as the raw JSON of the graph object; initFacebook rebuilds it with
		// GraphObject.Factory.
		if (application.getCurrentFBUser() != null) {
			outState.putString(FiveColorsApplication.getCurrentFbUserKey(),
					application.getCurrentFBUser().getInnerJSONObject().toString());
		}

		// If we have a list of friends, store it as well
		if (application.getFriends() != null) {
			// Friends are stored as strings that initFacebook parses back into GraphUser objects
			// one by one.
			outState.putStringArrayList(FiveColorsApplication.getFriendsKey(),
					application.getFriendsAsArrayListOfStrings());
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		fbUiLifecycleHelper.onDestroy();
	}

	/**
	 * Executes a logout : terminates the Facebook session and clears all user data
	 */
	private void logout() {

		// We clear out the information about the current user in the context
		Session.getActiveSession().closeAndClearTokenInformation();
		application.setUtente(null);
		// Result code 654 lets the calling activity know the user logged out.
		setResult(654);
		finish();

	}

	/**
	 * Initialize facebook and restores the saved login state
	 */
	private void initFacebook(Bundle savedInstanceState) {

		fbUiLifecycleHelper = new UiLifecycleHelper(this, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Passes the currently active session rather than the session given to the
				// callback.
				AccountActivity.this.onSessionStateChange(Session.getActiveSession(), state, exception);
                if(state.isOpened()){
                     if(state.equals(SessionState.OPENED_TOKEN_UPDATED)){
                          Log.e("state.isOpened()", "Quindi?");
                     }
                }

			}
		});
		// Lets the helper restore the Facebook session from the saved bundle before the login
		// state is read below.
		fbUiLifecycleHelper.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Obtain the current persisted login state

			boolean isPreviousLoggedIn = savedInstanceState.getBoolean(FiveColorsApplication.getLoggedInKey(), false);

			application.setLoggedIn(isPreviousLoggedIn);

			// If we were in a logged in state, we retrieve the relative informations
			if (application.isLoggedIn()) {

				// Restoring runs only when the application lost the friends or the Facebook user,
				// for example after the process was recreated.
				if (application.getFriends() == null
						|| application.getCurrentFBUser() == null) {

					try {

						// The user object
						String serializedUserString = savedInstanceState.getString(FiveColorsApplication.getCurrentFbUserKey());
						if (serializedUserString != null) {
							GraphUser graphUser = GraphObject.Factory.create(new JSONObject(serializedUserString), GraphUser.class);
							application.setCurrentFBUser(graphUser);
							// A restored Facebook user marks the user as logged in even if the
							// saved flag was read as true already.
							application.setLoggedIn(true);
						}

						// The list of friends
						ArrayList<String> savedFriends = savedInstanceState.getStringArrayList(FiveColorsApplication.getFriendsKey());
						if (savedFriends != null) {
							ArrayList<GraphUser> rebuiltFriends = new ArrayList<GraphUser>();
							for (String serializedFriendString : savedFriends) {
								// A malformed entry throws JSONException, which stops the loop and
								// skips setFriends entirely.
								rebuiltFriends.add(GraphObject.Factory.create(new JSONObject(serializedFriendString), GraphUser.class));
							}
							application.setFriends(rebuiltFriends);
						}
					} catch (JSONException e) {
						// Parse errors are only logged, so the Facebook user may be restored while
						// the friends are not.
						Log.e("FiveColors", e.toString());
					}

				}
			}
		}
	}

	/**
	 * Whenever we get a change of state inside Facebook Session (login/logout)
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {

		// Any opened state, including a token update, fetches the profile again; a closed state
		// logs out and finishes.
		if (state.isOpened()) {
			fetchUserInformationAndLogin();
		} else if (state.isClosed()) {
			logout();
		}
	}

	/**
	 * Fetch the user information that has been selected
	 */
	private void fetchUserInformationAndLogin() {

		// The listener is normally attached here, so this already stores avatar -1 and refreshes
		// the profile before the requests run.
		facebookToggleButton.setChecked(true);

		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {

			// We build a FacebookRequest that will read out the friends of the current user
			Request friendsRequest = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {

				@Override
				public void onCompleted(List<GraphUser> users, Response response) {
					FacebookRequestError error = response.getError();

					if (error != null) {
						Log.e("FiveColors", error.toString());
						Log.e("Error", error.getErrorMessage());

					} else if (session == Session.getActiveSession()) {
						application.setFriends(users);
					}
				}
			});

			Bundle requestParameters = new Bundle();
			// Only the name fields of each friend are requested.
			requestParameters.putString("fields", "name,first_name,last_name");
			friendsRequest.setParameters(requestParameters);

			/* MY Request */

			Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {

					Log.e("me/request", "onComplete");
					FacebookRequestError error = response.getError();
					if (error != null) {
						Log.e("FiveColors", error.toString());

					} else if (session == Session.getActiveSession()) {
						application.setCurrentFBUser(user);
					}
				}
			});

			// Both requests go out together in one batch; the batch callback below acts on what
			// their individual callbacks stored.
			RequestBatch reqBatch = new RequestBatch(friendsRequest, meRequest);
			reqBatch.addCallback(new RequestBatch.Callback() {

				@Override
				public void onBatchCompleted(RequestBatch batch) {

					// Linking needs both results; if either request failed or was dropped, only
					// the error below is logged.
					if (application.getCurrentFBUser() != null
							&& application.getFriends() != null) {
						// A NullPointerException, such as a missing user, is swallowed and stops
						// the remaining steps silently.
						try {

							application.getUtente().setFacebookId(application.getCurrentFBUser().getId());
							application.getUtente().setAvatar(-1);
							application.aggiornaUtente();
							// Settings are saved after aggiornaUtente, so the new Facebook id and
							// avatar are included.
							application.saveSettings();
							application.aggiornaUtente(profilo);

							if (application.getUtente().getFacebookId() != null && application.getUtente().getFacebookId().length() > 0) {
								associa.setVisibility(View.GONE);
							}
						} catch (NullPointerException e) {

						}
					} else

					{
						Log.e("Error", "Errore nel prendere il profilo");
					}
				}
			});

			// Runs off the UI thread; the activity may already be paused or finished when the
			// callbacks arrive.
			reqBatch.executeAsync();

		}
	}
}
