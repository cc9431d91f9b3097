/*
 * Main menu screen of the game: it sends taps to the puzzle, challenge and time-killer modes,
 * showing each mode's tutorial first while its settings flag is still true, and it sends taps to
 * login, account and settings screens. It also keeps a Facebook session through UiLifecycleHelper
 * and Google sign-in through BaseGameActivity, and stores the resulting users and clients on the
 * shared FiveColorsApplication. On resume it asks the game server for matches in progress, then
 * chains a second call for pending requests, and the combined list drives a badge and a sound. The
 * local database file is synced with a cloud app-state slot, and the DATABASE_MODIFICATO flag
 * decides whether it is uploaded or downloaded. Facebook request ids arriving in the launch intent
 * are answered by sending the sender a life.
 */
package it.qualador.five5colors;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.appstate.OnStateLoadedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.qualador.five5colors.fragments.FragmentInCorso;
import it.qualador.five5colors.mymodels.Partita;
import it.qualador.five5colors.mymodels.Richiesta;
import it.qualador.five5colors.mymodels.Utente;
import it.qualador.five5colors.utils.DBHelper;
import it.qualador.five5colors.utils.Effect;
import it.qualador.five5colors.utils.MusicManager;
import it.qualador.five5colors.utils.RateDialog;
import it.qualador.five5colors.utils.RateDialogSecondo;
import it.qualador.five5colors.utils.RestClient;
import it.qualador.fivecolors.library.RispostaServer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives cloud state-load results (onStateLoaded) and Google client connection failures,
 * besides the sign-in hooks BaseGameActivity provides.
 */
public class MainActivity extends BaseGameActivity implements OnStateLoadedListener,
		com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener { 

	private Button sfida, puzzle, timeKiller;
	private LinearLayout profilo;
	private Effect suonoNotifica;
	private ImageView notifichina;
	// stati finestre
	public static final int LOGIN = 0, CALL_GOOGLE_LOGIN = 300, CALL_ACTIVITY_LOGIN = 301, CALL_LOGOUT_GOOGLE = 302;
	public static final String UTENTE = "RISPOSTA_UTENTE";
	private TextView nomeUtente;
	private boolean continueMusic, gotoSfide, gotoSfideCompletate, daiAchievementVite = false;
	private Animation mWobbleAnim;
	private UiLifecycleHelper uiHelper; 
	//variabili costanti per il database e il salvataggio
	public static final String MOSTRARE_TUTORIAL = "NON_MOSTRARE_TUTORIAL", GOTO_LOGIN = "GOTO_LOGIN", DATABASE_MODIFICATO = "DATABASE_MODIFICATO", GOTO_SFIDE = "GOTO_SFIDE", GOTO_SFIDE_COMPLETATE = "GOTO_SFIDE_COMPLETATE";
	/**
	 * App-state slot key shared by loadState in appStateCallbacks and updateState in salvaCloud,
	 * so download and upload always touch the same cloud slot.
	 */
	private static final int SLOT = 3;
	/**
	 * Filled from the package info in onCreate and left at 0 if the lookup fails; it is static, so
	 * other classes can read it after this screen has been created.
	 */
	public static int VERSION_CODE;
	
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * Set just before publish permissions are requested and cleared once the session reports
	 * OPENED_TOKEN_UPDATED. While it is true, onActivityResult does not ask for permissions again.
	 * It is also saved and restored across recreation under PENDING_PUBLISH_KEY.
	 */
	public static boolean pendingPublishReauthorization = false;
	private static final int REAUTH_ACTIVITY_CODE = 100;
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private WebDialog dialog;
    private FiveColorsApplication application;
    /**
     * Holds the matches from PartiteInCorsoTask followed by the requests from
     * RichiestePendentiTask. It is replaced with a new list on each code-7 match response, so
     * polling rebuilds it instead of piling up entries.
     */
    private List<Object> listaPendenti;
    
    private boolean logatoGoogle;

    public MainActivity() {
    	// client richiesti a BaseGameActivity
    	super(5);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		application = ((FiveColorsApplication) getApplication());
		
		//Facebook init
		initFacebook(savedInstanceState);

		try {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			VERSION_CODE = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		} 
		// Reset on every creation, so a permission request left over from an earlier instance does
		// not block the check in onActivityResult, unless initFacebook has just restored it from
		// saved state.
		mWobbleAnim = AnimationUtils.loadAnimation(this, R.anim.wobble);
		pendingPublishReauthorization = false;
		this.notifichina = (ImageView) findViewById(R.id.am_notifichina);
		new GCMTask().execute();
		
		
		//tutorial al primo avvio
		boolean mostraTutorial = application.getSettings().getBoolean(MainActivity.MOSTRARE_TUTORIAL, true);
		// The tutorial flag defaults to true, so a first launch (no stored value) opens the
		// tutorial mode (modalita 4) on top of this screen. Setting the flag to false is left to
		// that screen.
		if (mostraTutorial){
			Intent intent = new Intent(this, CocosActivity.class);
			intent.putExtra("modalita", 4);
			startActivity(intent);
		}
		suonoNotifica = new Effect(this, R.raw.notifica_success, application.getSettings().getBoolean("AUDIO_ABILITATO", true));
		
		//vita giornaliera
		daiAchievementVite = getIntent().getBooleanExtra("DAI_VITA_GIORNALIERA", false);
		// A daily-life launch opens the lives screen with result routing through LOGIN;
		// gamesClienteCallback also reads this flag to refill achievement lives once the games
		// client connects.
		if (daiAchievementVite){
			Intent intent = new Intent(MainActivity.this, LivesActivity.class);
			intent.putExtra("no", true);
			startActivityForResult(intent, MainActivity.LOGIN);
		}
		//dai una vita se il timestamp ricevuto coincide con quello salvato
		boolean daiVita = getIntent().getBooleanExtra("DAI_VITA", false);
		long timeStampSalvato = application.getSettings().getLong("TIMESTAMP", -2);
		long timeStamp = getIntent().getLongExtra("TIMESTAMP", -1);
		// A life is granted only when the stored timestamp is a real value (neither the -1
		// "consumed" marker nor the -2 "missing" default) and matches the one in the intent.
		// Example: stored 1000 and extra 1000 turns a count of 10 (also the default) into 11. Any
		// other extra is ignored, including the -1 default.
		if (daiVita && timeStampSalvato != -1 && timeStampSalvato != -2 && timeStampSalvato == timeStamp){
			PuzzleActivity.numeroVite = application.getSettings().getInt("numero_vite", 10);
			PuzzleActivity.numeroVite++;
			application.getEditor().putInt("numero_vite", PuzzleActivity.numeroVite);
			application.getEditor().commit();
			Intent intent = new Intent(MainActivity.this, LivesActivity.class);
			startActivityForResult(intent, MainActivity.CALL_ACTIVITY_LOGIN);	
			// Marking the timestamp as consumed after granting means a second launch with the same
			// intent cannot grant the life again.
			application.getEditor().putLong("TIMESTAMP", -1);
			application.getEditor().commit();
		}

		// Notification launches can jump straight to the challenge list, and both flags are kept
		// in fields so onResume skips the notification poll for such launches.
		gotoSfide = getIntent().getBooleanExtra(GOTO_SFIDE, false);
		// vai immediatamente alle sfide
		if (gotoSfide){
			apriSfide(false);
		}
		gotoSfideCompletate = getIntent().getBooleanExtra(GOTO_SFIDE_COMPLETATE, false);
		// vai immediatamente alle sfide completate
		if (gotoSfideCompletate){
			apriSfide(true);
		}

		sfida = (Button) findViewById(R.id.am_sfida);
		sfida.setTypeface(application.getFacebook());
		puzzle = (Button) findViewById(R.id.am_puzzle);
		puzzle.setTypeface(application.getFacebook());
		timeKiller = (Button) findViewById(R.id.am_timekiller);
		timeKiller.setTypeface(application.getFacebook());
		profilo = (LinearLayout) findViewById(R.id.am_profilo);
		nomeUtente = (TextView) findViewById(R.id.am_nome_utente);
		nomeUtente.setTypeface(application.getFacebook());
		// Calls publishStoryOnMyFeed only while the "spammato" setting is false; this screen never
		// sets that flag itself.
		boolean spammato = application.getSettings().getBoolean("spammato", false);
		if (!spammato){
			application.publishStoryOnMyFeed();
		}
		 
		
		puzzle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//controllo se ha già fatto il tutorial o no
				boolean tutorialPuzzle = application.getSettings().getBoolean("MOSTRARE_TUTORIAL_PUZZLE", true);
				// The puzzle tutorial is shown instead of the game until its flag is cleared; only
				// the real game is started for a result, so the profile header refreshes on
				// return.
				if (tutorialPuzzle){
					Intent intent = new Intent(MainActivity.this,
							TutorialPuzzleActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(MainActivity.this,
							PuzzleActivity.class);
					startActivityForResult(intent, LOGIN);
				}
			}
		});

		// Before opening the Google login screen, checks that Google Play Services is available;
		// if not, it shows the library's error dialog. Any exception is swallowed, so a failure
		// leaves the tap with no effect.
		findViewById(R.id.main_stats).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check for Google Play Services APK
				try {
					int isGooglePlayServiceAvilable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
					if (isGooglePlayServiceAvilable == ConnectionResult.SUCCESS) {
						Intent intent = new Intent(MainActivity.this,
								GoogleLoginActivity.class);
						startActivityForResult(intent, 1000);
					} else {
						GooglePlayServicesUtil.getErrorDialog(
								isGooglePlayServiceAvilable, MainActivity.this,
								100).show();
					}
				} catch (Exception e) {
				}
			}
		});

		findViewById(R.id.main_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				lanciaImpostazioniProfilo();
			}
		});

		sfida.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//controllo se ha già fatto il tutorial o no
				boolean tutorialSfide = application.getSettings().getBoolean("MOSTRARE_TUTORIAL_CHALLENGE", true);
				// Request code 132 is not matched anywhere, so returning from the tutorial is
				// routed only by its result code.
				if (tutorialSfide){
					Intent intent = new Intent(MainActivity.this,
							TutorialChallengeActivity.class);
					startActivityForResult(intent, 132);
				}else{
					// Opening the challenges hides the pending badge, because the user is about to
					// see those items.
					notifichina.setVisibility(View.INVISIBLE);
					apriSfide(false);
				}		
			}
		});
		
		//login
		profilo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A logged-in user goes to the account screen; otherwise the same login flow used
				// by apriSfide starts.
				if (application.getUtente() != null){
					Intent intent = new Intent(MainActivity.this,
							AccountActivity.class);
					startActivity(intent);
				}else{
					lanciaLogin();
				}
			}
		});
		
		timeKiller.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean tutorialTk = application.getSettings().getBoolean("MOSTRARE_TUTORIAL_TIMEKILLER", true);
				if (tutorialTk){
					Intent intent = new Intent(MainActivity.this,
							TutorialTimekillerActivity.class);
					startActivity(intent);
				}else{
					boolean commentato = application.getSettings().getBoolean("COMMENTATO", false);
					// Until the user has rated the app, the 15th counted play shows the rating
					// dialog instead of the game. The counter is raised to 16 before the dialog
					// appears, so that tap does not start a game and the dialog is not shown again
					// for that count.
					if (!commentato){
						int partiteGiocate = application.getSettings().getInt("partiteGiocate_3", 0);
						if (partiteGiocate == 15){
							partiteGiocate++;
							application.getEditor().putInt("partiteGiocate_3", partiteGiocate);
							application.getEditor().commit();
							RateDialogSecondo rd;
							if (application.getUtente() != null){
								 // The dialog receives the user's nick when someone is logged in
								 // and null otherwise.
								 rd = new RateDialogSecondo(MainActivity.this, false, getString(R.string.rate_tk), application.getUtente().getNick());
							}else{
								 rd = new RateDialogSecondo(MainActivity.this, false, getString(R.string.rate_tk), null);
							}
							rd.show();
						}else{
							Intent intent = new Intent(MainActivity.this,
									CocosActivity.class);
							intent.putExtra("modalita", 3);
							startActivity(intent);
						}		
					}else{
						Intent intent = new Intent(MainActivity.this,
								CocosActivity.class);
						intent.putExtra("modalita", 3);
						startActivity(intent);
					}
				}
			}
		});

		// This must run after the profile listener is attached; otherwise performClick would fire
		// no handler and the login jump would do nothing.
		boolean gotoLogin = getIntent().getBooleanExtra(GOTO_LOGIN, false);
		// vai immediatamente al login
		if (gotoLogin){
			profilo.performClick();
		}
	} 
	
	/**
	 * Starts the chain PartiteInCorsoTask then RichiestePendentiTask. The caller must make sure a
	 * user is logged in, because the task reads the nick from it.
	 */
	private void controllaNotifiche(){
		new PartiteInCorsoTask().execute(application.getUtente());
	}
	
	//PERMESSI FACEBOOK
	/*
	 *Richiede i permessi di pubblicazione
	 */
	void requestPublishPermissions(Session session) {
	    if (session != null) {
	        pendingPublishReauthorization = true;
	        Session.NewPermissionsRequest newPermissionsRequest = new Session
	                .NewPermissionsRequest(this, PERMISSIONS)
	                .setDefaultAudience(SessionDefaultAudience.FRIENDS)
	                .setRequestCode(REAUTH_ACTIVITY_CODE);
	        session.requestNewPublishPermissions(newPermissionsRequest);
	    }
	}
	
	
	/**
	 * Without a logged-in user, the login screen is opened instead of the challenge list. The
	 * completate extra picks the completed list over the active one.
	 */
	private void apriSfide(boolean completate){
		if (application.getUtente() != null){
			Intent intent = new Intent(MainActivity.this, SfideActivity.class);
			intent.putExtra("completate", completate);
			startActivityForResult(intent, LOGIN);
		}else{
			lanciaLogin();
		}
	}
	
	/**
	 * The helper must be created and given onCreate before the session is used; statusCallback
	 * then reports every session change. From saved state it restores the logged-in and
	 * pending-publish flags. It rebuilds the Facebook user and friends from their saved JSON only
	 * when the application lost either of them, for example after the process was recreated.
	 */
	private void initFacebook(Bundle savedInstanceState){
		uiHelper = new UiLifecycleHelper(this, statusCallback);
        uiHelper.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
        	boolean loggedInState = savedInstanceState.getBoolean(FiveColorsApplication.getLoggedInKey(), false);
        	pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false); 
			application.setLoggedIn(loggedInState);
			if(application.isLoggedIn()){
				if(application.getFriends() == null || application.getCurrentFBUser() == null){

					try {
			        	String currentFBUserJSONString = savedInstanceState.getString(FiveColorsApplication.getCurrentFbUserKey());
			        	if(currentFBUserJSONString != null){
				        	final GraphUser currentFBUser = GraphObject.Factory.create(new JSONObject(currentFBUserJSONString), GraphUser.class);
		        			application.setCurrentFBUser(currentFBUser);
			        	}
			        	ArrayList<String> friendsJSONStringArrayList = savedInstanceState.getStringArrayList(FiveColorsApplication.getFriendsKey());
			        	if(friendsJSONStringArrayList != null){
				        	ArrayList<GraphUser> friends = new ArrayList<GraphUser>();
				        	for (Iterator<String> friendsJSONStringArrayListIterator = friendsJSONStringArrayList.iterator(); friendsJSONStringArrayListIterator.hasNext();) {
				        		String friendJSONString = friendsJSONStringArrayListIterator.next();
				        		GraphUser friend = GraphObject.Factory.create(new JSONObject(friendJSONString), GraphUser.class);
				        		friends.add(friend);
				        	}
				        	application.setFriends(friends);
			        	}
					} catch (JSONException e) {
						Log.e("Errore FB onCreate", e.toString());
					}
				}
			}
        }
	}
	
	
	/**
	 * Sends the friend list and the "me" profile in one asynchronous batch, only for an open
	 * session. Each callback drops its result if the active session changed while the request was
	 * in flight, so a logout or re-login cannot be overwritten by stale data.
	 */
	private void fetchUserInformationAndLogin(){
		final Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			Request friendListRequest = Request.newMyFriendsRequest(
					session, new Request.GraphUserListCallback() {
						@Override
						public void onCompleted(List<GraphUser> users,
								Response response) {

							FacebookRequestError error = response.getError();
						
							if (error != null) {
								Log.e("FiveColors", error.toString());
								Log.e("Error", response.getError().getErrorMessage());
							} else if (session == Session.getActiveSession()) {
								application.setFriends(users);
							}
						}
					});
			Bundle params = new Bundle();
			// Limits each returned friend to the name fields.
			params.putString("fields", "name,first_name,last_name");
			friendListRequest.setParameters(params);

			// Profilo dell'utente
			Request profileRequest = Request.newMeRequest(session,
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user,
								Response response) {
							Log.e("me/request", "onComplete");
							FacebookRequestError error = response.getError();
							if (error != null) {
								Log.e("FiveColors", error.toString());
							} else if (session == Session.getActiveSession()) {
								application.setCurrentFBUser(user);
								//controllo se ho le richieste
								checkRichiesteFacebook();
								//controlla gender e nazionalita, nel caso aggiorna
								boolean devoAggiornare = false;
								if (application.getUtente() != null){
									// Missing profile fields are filled once. Gender comes from
									// Facebook, and nationality comes from the device locale's
									// country, upper-cased (for example a locale with country "it"
									// gives "IT"). The server update is sent only when one of them
									// changed.
									if ((application.getUtente().getSesso() == null || application.getUtente().getSesso().length() == 0) &&
										user.getProperty("gender") != null){
										application.getUtente().setSesso(user.getProperty("gender") + "");
										Log.e("Gender", application.getUtente().getSesso());
										devoAggiornare = true;
									}
									if (application.getUtente().getNazionalita() == null || 
										application.getUtente().getNazionalita().length() == 0){
										application.getUtente().setNazionalita(getResources().getConfiguration().locale.getCountry().toString().toUpperCase());
										devoAggiornare = true;
									}
								}
								if (devoAggiornare){
									application.callAggiornaUtenteTask();
								}
								application.aggiornaUtente(profilo, nomeUtente);
							}
						}
					});

			RequestBatch requestBatch = new RequestBatch(friendListRequest,
					profileRequest);
			requestBatch.addCallback(new RequestBatch.Callback() {
			      @Override
			      public void onBatchCompleted(RequestBatch requestBatch) { 
			        // the requestBatch was completed
			        if((application.getCurrentFBUser() == null) || (application.getFriends() == null)){
			          Log.e("Error", "Errore nel prendere il profilo");
			        }
			      }
			    });

			requestBatch.executeAsync();
		}
	}
	
	/**
	 * An open session always triggers a fetch. An OPENED_TOKEN_UPDATED state while a request is
	 * pending means the new publish permissions were granted, so the pending flag is cleared. A
	 * closed session is only logged.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {
        	fetchUserInformationAndLogin();
            if (pendingPublishReauthorization &&
                    state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
                pendingPublishReauthorization = false;
            }
        } else if (state.isClosed()) {
            Log.e("MainActivity", "Logged out...");
        }
    }
	
	/**
	 * Fetches a second time when the session is open but the application is not yet marked logged
	 * in, so a call can start two batches.
	 */
	Session.StatusCallback statusCallback = 
		    new Session.StatusCallback() {
		  public void call(Session session, 
		                   SessionState state, 
		                   Exception exception) {
			  Session activeSession = Session.getActiveSession();
		    onSessionStateChange(activeSession, state, exception);
		    if ((activeSession.isOpened()) && (!application.isLoggedIn())){ 
		    	Log.e("TUTTO OK", "Fetcho informazioni...");
		    	fetchUserInformationAndLogin();
		    }
		  }
		};
	
	private boolean gameLaunchedFromDeepLinking = false;
	
	/**
	 * When the app-state client connects, it is stored on the application, and DATABASE_MODIFICATO
	 * picks the sync direction. With no local changes the cloud slot is downloaded (the result
	 * arrives in onStateLoaded); with local changes the local file is uploaded through salvaCloud.
	 */
	private GooglePlayServicesClient.ConnectionCallbacks appStateCallbacks = new GooglePlayServicesClient.ConnectionCallbacks(){

		@Override
		public void onDisconnected() {
			Log.e("onDisconnected", "entro");
			
		}

		@Override
		public void onConnected(Bundle arg0) {
			application.setAppStateClient(getAppStateClient());
			Log.e("loadState", "ENTRO");
			if (!application.getSettings().getBoolean(DATABASE_MODIFICATO, false)){
				Log.e("loadState", "CARICO");
				getAppStateClient().loadState(MainActivity.this, SLOT);
			}else{
				salvaCloud();
			}
		}
		
	};
	
	/**
	 * Stores the connected games client on the application. The daily-life refill of achievement
	 * lives happens here because it needs a connected games client.
	 */
	private GooglePlayServicesClient.ConnectionCallbacks gamesClienteCallback = new GooglePlayServicesClient.ConnectionCallbacks() {
		
		@Override
		public void onDisconnected() {
			Log.e("gamesClienteCallback", "onDisconnect");
		}
		
		@Override
		public void onConnected(Bundle arg0) {
			application.setGamesClient(getGamesClient());
			if (daiAchievementVite){
				application.getAchievementPuzzleChecker().refillAllLives();
			}
		}
	};

	protected void lanciaLogin() {
		Intent intent = new Intent(MainActivity.this, LoginPrimaActivity.class);
		startActivityForResult(intent, LOGIN);

	}

	/**
	 * Every result is passed to uiHelper first, so Facebook login and reauthorization results
	 * reach the session. The switch then reads the child's result code. LOGIN is 0, which is also
	 * Activity.RESULT_CANCELED, so any child that finishes without setting a result takes that
	 * branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		uiHelper.onActivityResult(requestCode, responseCode, intent);
		switch (responseCode) {
		case LOGIN:
			application.aggiornaUtente(profilo, nomeUtente);
			Session session = Session.getActiveSession();
			Log.e("PENDING", pendingPublishReauthorization + "");
			// Publish permission is requested after a login only when the session is open, no
			// request is pending, and publish_actions is not already granted.
			if (session != null && session.isOpened() && !pendingPublishReauthorization) {
				List<String> permissions = session.getPermissions();
				if (!permissions.containsAll(PERMISSIONS)) {
				    requestPublishPermissions(session);
				}
			}
			break;
		case CALL_GOOGLE_LOGIN:
			int isGooglePlayServiceAvilable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
			if (isGooglePlayServiceAvilable == ConnectionResult.SUCCESS) {
				beginUserInitiatedSignIn();
			} else {
				GooglePlayServicesUtil.getErrorDialog(
						isGooglePlayServiceAvilable, MainActivity.this, 100)
						.show();
			}
			break;
		case CALL_ACTIVITY_LOGIN:
			// CALL_ACTIVITY_LOGIN leads to login when there is no user, and to the settings screen
			// when there is one.
			if (application.getUtente() == null) {
				lanciaLogin();
			} else {
				lanciaImpostazioniProfilo();
			}
			break;
		case CALL_LOGOUT_GOOGLE:
			// After sign-out both clients are cleared on the application, so other screens stop
			// using disconnected clients, and the Google panel gives way to the stats button
			// again.
			signOut();
			application.setGamesClient(null);
			application.setAppStateClient(null);
			findViewById(R.id.ma_roba_google).setVisibility(View.GONE);
			findViewById(R.id.main_stats).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	protected void lanciaImpostazioniProfilo(){
		Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
		startActivityForResult(intent, 12311);
	} 

	@Override
	public void onPause() {
		super.onPause();
		FiveColorsApplication.showPopup = false;
		uiHelper.onPause();
		// continueMusic is set to true in onResume and is not cleared anywhere in this class, so
		// this check decides whether the music pauses.
		if (!continueMusic){
			MusicManager.pause();
		}
	} 
	
	@Override
	protected void onStop() {
		super.onStop();
		FiveColorsApplication.showPopup = false;
	} 

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        // These keys mirror what initFacebook reads back. The user and friends are stored as JSON
        // strings because the graph objects are rebuilt from JSON there.
        outState.putBoolean(FiveColorsApplication.getLoggedInKey(), application.isLoggedIn());
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization); 
        outState.putBoolean(FiveColorsApplication.getLoggedInKey(), application.isLoggedIn());
        if (application.getCurrentFBUser() != null) {
            outState.putString(FiveColorsApplication.getCurrentFbUserKey(), application.getCurrentFBUser().getInnerJSONObject().toString());
        }
        if (application.getFriends() != null) {
            outState.putStringArrayList(FiveColorsApplication.getFriendsKey(), application.getFriendsAsArrayListOfStrings());
        }
   }

	@Override
	public void onBackPressed() {
		// Pending local database changes are uploaded before leaving. salvaCloud does nothing
		// unless the app-state client is connected.
		if (application.getSettings().getBoolean("DATABASE_MODIFICATO", false)){
			salvaCloud();
		}
		boolean rated = application.getSettings().getBoolean("VOTATO", false);
		// Until the user has rated the app, the rating dialog is shown first, and the activity
		// finishes only when that dialog is dismissed.
		if (!rated) {
			RateDialog rd = new RateDialog(this, false);
			rd.show();
			rd.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}else {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy(); 
		MusicManager.release();
	}  
	
	@Override
	protected void onResume() {
		super.onResume();
		application.checkForUpdates(this);
		continueMusic = true;
		uiHelper.onResume();
		application.aggiornaUtente(profilo, nomeUtente);
		// The notification poll is skipped for launches that jumped straight to the challenges,
		// and it runs only for a logged-in user because the tasks read the nick.
		if (!gotoSfide && !gotoSfideCompletate){
			if (application.getUtente() != null){
				controllaNotifiche();
			}
		}
		Settings.publishInstallAsync(this, application.getString(R.string.app_id));
		checkRichiesteFacebook();
	}
	
	public void checkRichiesteFacebook(){
		// The launch URI's request_ids parameter is a comma-separated list, for example "111,222".
		// Each id is answered. gameLaunchedFromDeepLinking is set first, so the calls from
		// onResume and the profile callback handle the same intent only once.
		if ((application.getCurrentFBUser() != null) && !gameLaunchedFromDeepLinking){
			Intent intent = getIntent();
			Uri target = intent.getData();
			if (target != null){
				Log.e("Richieste", "ENTRO");
				String graphRequestIDsForSendingUser = target.getQueryParameter("request_ids");
				if(graphRequestIDsForSendingUser != null){
					String[] graphRequestIDsForSendingUsers = graphRequestIDsForSendingUser.split(",");
					String graphRequestIDForSendingUser = graphRequestIDsForSendingUsers[graphRequestIDsForSendingUsers.length-1];
					Bundle bundle = new Bundle();
					bundle.putString("request_id", graphRequestIDForSendingUser);
					gameLaunchedFromDeepLinking=true;
					for(int i=0;i<graphRequestIDsForSendingUsers.length;i++){
						fireFirstImageWithRequestID(graphRequestIDsForSendingUsers[i]);
					}
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The static popup flag is true only while this screen is between onStart and
		// onStop/onPause.
		FiveColorsApplication.showPopup = true;
		FiveColorsApplication.tracciaActivity("MainActivity");
	}

	@Override
	public void onSignInFailed() {
		// On a failed Google sign-in the stats button is shown again, but only after the first-run
		// tutorial is done. The first such failure opens the Google login screen once, and later
		// failures open it with a 1-in-5 chance (nextInt(5) returns 0 to 4, and only 0 opens it).
		logatoGoogle = false;
		Log.e("Google", "onSignInFailed");
		findViewById(R.id.ma_roba_google).setVisibility(View.GONE);
		findViewById(R.id.main_stats).setVisibility(View.VISIBLE);
		boolean mostraTutorial = application.getSettings().getBoolean( MOSTRARE_TUTORIAL, true);
		if (!mostraTutorial){
			boolean primoLancio = application.getSettings().getBoolean("primoLancio", true);
			if (primoLancio) {
				application.getEditor().putBoolean("primoLancio", false);
				application.getEditor().commit();
				Intent intent = new Intent(MainActivity.this,
						GoogleLoginActivity.class);
				startActivityForResult(intent, 1000);
			} else {
				int n = new Random().nextInt(5);
				if (n == 0) {
					Intent intent = new Intent(MainActivity.this,
							GoogleLoginActivity.class);
					startActivityForResult(intent, 1000);
				}
			}
		}
	}

	@Override
	public void onSignInSucceeded() {
		Log.e("Google", "onSignInSucceeded");
		// Registering both callbacks makes onConnected store the clients on the application. The
		// leaderboard and achievement buttons read the games client from there, so they depend on
		// that callback having run.
		getGamesClient().registerConnectionCallbacks(gamesClienteCallback);
		getAppStateClient().registerConnectionCallbacks(appStateCallbacks);
		findViewById(R.id.ma_roba_google).setVisibility(View.VISIBLE);
		findViewById(R.id.main_stats).setVisibility(View.GONE);
		findViewById(R.id.ma_classifiche).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(application.getGamesClient().getAllLeaderboardsIntent(), 10);
			}
		});

		Animation animazione = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		findViewById(R.id.ma_classifiche).startAnimation(animazione);
		findViewById(R.id.ma_obiettivi).startAnimation(animazione);
		findViewById(R.id.ma_obiettivi).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(application.getGamesClient().getAchievementsIntent(), 10);
			}
		});
		
	}
	
	

	/**
	 * Chains three Graph calls. First it reads the request to find the sender's id from its "from"
	 * field. Then it reads that user to get a first name. If a name comes back, it deletes the
	 * request (addressed as requestID_currentUserId), sends the sender a life through the server,
	 * and shows a toast. The donated-lives counter is raised only when the delete call completes.
	 */
	private void fireFirstImageWithRequestID(final String requestID){
		final Session session = Session.getActiveSession();
		Request requestIDGraphPathRequest = Request.newGraphPathRequest(session, requestID, new Request.Callback(){
			private String cristianoDaNotificare; 
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error == null) {
					// Results are ignored if the active session changed while the call was in
					// flight, as in fetchUserInformationAndLogin.
					if (session == Session.getActiveSession()) {
						if (response != null) {
							GraphObject go = response.getGraphObject();
							go.getProperty("data");
				      
							JSONObject from = (JSONObject) go.getProperty("from");
							try {
								// If "from" has no id, cristianoDaNotificare stays null, and the
								// second request is then built with a null path.
								cristianoDaNotificare = from.getString("id");
							} catch (JSONException e) {
								Log.e("FiveColors", e.toString());  
							}
				      
							Request userGraphPathRequest = Request.newGraphPathRequest(session, cristianoDaNotificare, new Request.Callback(){
					          private String friendToSmashFirstName;
					          
					          @Override
					          public void onCompleted(Response response) {
					        	  FacebookRequestError error = response.getError();
					        	  if (error != null) {
					        		  Log.e("FiveColors", error.toString());
					        	  } else if (session == Session.getActiveSession()) {
					        		  if (response != null) {
					        			  GraphUser user = response.getGraphObjectAs(GraphUser.class);
					        			  friendToSmashFirstName = user.getFirstName();
					        	  
					        			  if (friendToSmashFirstName != null) {
					        				  Request deleteFBRequestRequest = new Request(
					        						  Session.getActiveSession(),
					        						  requestID+"_"+application.getCurrentFBUser().getId(), 
					        						  new Bundle(), HttpMethod.DELETE, new Request.Callback(){

					        							  @Override
					        							  public void onCompleted(Response response) {
					        								  application.getAchievementPuzzleChecker().incrementaDonateLives();
					        							  }
					        						  }
					        						  );
					        				  Request.executeBatchAsync(deleteFBRequestRequest);  
					        				  new InviaVitaTask().execute(cristianoDaNotificare);
					        				  Toast.makeText(MainActivity.this, friendToSmashFirstName + " " + getString(R.string.ma_vita_inviata), Toast.LENGTH_LONG).show();
					        			  }
					        		  }
					              }
					          }
					      });
					      Request.executeBatchAsync(userGraphPathRequest);
				      }
				    }
				  }
				} 
		});  
		Request.executeBatchAsync(requestIDGraphPathRequest);
	}

	@Override
	public void onStateConflict(int stateKey, String resolvedVersion, byte[] localData,
			byte[] serverData) {
	}

	/**
	 * Status 0 means the slot loaded, and its bytes overwrite the local database file at the path
	 * DBHelper reports. Status 3 (stale data after a network error) and any other status are only
	 * logged, so the local file stays as it is.
	 */
	@Override
	public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
		Log.e("MainActivity", "onStateLoaded");
		if (statusCode == 0) {
			Log.e("onStateLoaded", "OK");
			try {
				// copy local data to database file
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(new DBHelper(this)
								.getReadableDatabase().getPath()));
				bos.write(localData);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (statusCode == 3) {
			Log.e("onStateLoaded", "STATUS_NETWORK_ERROR_STALE_DATA");
		} else {
			Log.e("onStateLoaded", "else");
		}
	}
	
	/**
	 * Asks the server (act 11) for requests aimed at the current nick. On response code 204 it
	 * joins each request with its opponent's profile, appends the requests to listaPendenti, and
	 * shows the badge with a sound when the combined list is not empty. It relies on
	 * PartiteInCorsoTask having set listaPendenti first.
	 */
	public class RichiestePendentiTask extends AsyncTask<Utente, Integer, RispostaServer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected RispostaServer doInBackground(Utente... params) {
			RispostaServer risposta = null;
			try {
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			params2.add(new BasicNameValuePair("act", "11"));
			params2.add(new BasicNameValuePair("idPlayerDST", application.getUtente().getNick()));
			
			risposta = RestClient.doPostEccezione("http://gameserver.example/richieste", params2, RispostaServer.class);
			} catch (ConnectTimeoutException e) {
				Log.e("catch?", "TIMEOUT");
			} catch (IOException e) {
				Log.e("catch?", "Eccezione");
				risposta = new RispostaServer(-2);
				cancel(false);
				e.printStackTrace();
			}
			return risposta;
		}
		
		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			try {
			if (risposta != null){
				int codice = risposta.getCodice();
				switch (codice) {
				case 204:
					Type listType = new TypeToken<LinkedList<Richiesta>>() {}.getType();
					LinkedList<Richiesta> r = new Gson().fromJson(risposta.getExtraData(), listType);
	
					Type listTypeUtente = new TypeToken<LinkedList<Utente>>() {}.getType();
					LinkedList<Utente> u = new Gson().fromJson(risposta.getMessaggio(), listTypeUtente);
	
					for (int i = 0; i < r.size(); i++){
						// Blacklisted requests get no opponent attached but are still added to the
						// list. For the others the opponent is the destination player when the
						// current user sent the request, and the source player otherwise.
						if (r.get(i).getId() != FragmentInCorso.BLACKLISTATO){
							if (r.get(i).getIdPlayerSRC().equals( application.getUtente().getNick())){
								for (int j = 0; j < u.size(); j++){
									if (r.get(i).getIdPlayerDST().equals(u.get(j).getNick())){
										r.get(i).setAvversario(u.get(j));
									}
								}
							}else{
								for (int j = 0; j < u.size(); j++){
									if (r.get(i).getIdPlayerSRC().equals(u.get(j).getNick())){
										r.get(i).setAvversario(u.get(j));
									}
								}
							}
						}
					}
					
					
					listaPendenti.addAll(r);
					if (listaPendenti.size() > 0){
						notifichina.setVisibility(View.VISIBLE);
						suonoNotifica.play();
					}else{
						notifichina.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
			}catch (Exception e) {
			}
		}
	}
	
	/**
	 * Asks the server (act 14) for the nick's matches in progress. On code 7 it rebuilds
	 * listaPendenti from them, with opponents attached, and only then starts
	 * RichiestePendentiTask, so the badge reflects both lists. An I/O error cancels the task, so
	 * no follow-up runs.
	 */
	public class PartiteInCorsoTask extends AsyncTask<Utente, Integer, RispostaServer>{

		@Override
		protected RispostaServer doInBackground(Utente... params) {
			Utente utente = params[0];
			String nick = utente.getNick();
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("act", "14"));
			param.add(new BasicNameValuePair("nick", nick));
			RispostaServer risposta;
			try {
				risposta = RestClient.doPostEccezione("http://gameserver.example/partita", param, RispostaServer.class);
			} catch (IOException e) {
				risposta = new RispostaServer(-2);
				cancel(false);
				e.printStackTrace();
			}
			return risposta;
		}
		
		@Override
		protected void onPostExecute(RispostaServer risposta) {
			super.onPostExecute(risposta);
			switch (risposta.getCodice()) {
			case 7:
				listaPendenti =  new LinkedList<Object>();
				Type listType = new TypeToken<LinkedList<Partita>>() {}.getType();
				Type listTypeUtente = new TypeToken<LinkedList<Utente>>() {}.getType();
				LinkedList<Partita> r = new Gson().fromJson(risposta.getExtraData(), listType);
				LinkedList<Utente> u = new Gson().fromJson(risposta.getMessaggio(), listTypeUtente);
				Utente avversario;
				for (int i = 0; i < r.size(); i++){
					// The opponent is whichever of player1 and player2 is not the current nick,
					// and it is found by matching nicks in the returned user list.
					if (r.get(i).getPlayer1().equals(application.getUtente().getNick())){
						for (int j = 0; j < u.size(); j++){
							if (r.get(i).getPlayer2().equals(u.get(j).getNick())){
								avversario = u.get(j);
								r.get(i).setAvversario(avversario);
							}
						}
					}else{
						for (int j = 0; j < u.size(); j++){
							if (r.get(i).getPlayer1().equals(u.get(j).getNick())){
								avversario = u.get(j);
								r.get(i).setAvversario(avversario);
							}
						}
					}
				}
				listaPendenti.addAll(r);
				
				new RichiestePendentiTask().execute(application.getUtente());
				break;
			}
		}
	}
	
	/**
	 * Asks the server (act 24) to give a life to the player id passed in, on behalf of the current
	 * nick. The response is not inspected.
	 */
	public class InviaVitaTask extends AsyncTask<String, Integer, RispostaServer>{

		@Override
		protected RispostaServer doInBackground(String... sfidanti) {
			RispostaServer risposta;
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("act", "24"));
			params.add(new BasicNameValuePair("idPlayerDST", sfidanti[0]));
			params.add(new BasicNameValuePair("nick", application.getUtente().getNick()));
			try {
				risposta = RestClient.doPostEccezione("http://gameserver.example/richieste", params, RispostaServer.class);
			} catch (IOException e) {
				risposta = new RispostaServer(-1);
				cancel(false);
				e.printStackTrace();
			}
			return risposta;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(RispostaServer result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Registers with the push service when no registration id exists yet. For a logged-in user
	 * whose stored device id differs from a registration id longer than 3 characters, it saves the
	 * new id on the user and sends the whole user as JSON to the server (act 1). It runs on a
	 * background thread because the server call blocks.
	 */
	public class GCMTask extends AsyncTask<Context, Integer, Void>{
		@Override
		protected Void doInBackground(Context... params) {
			final String regId = GCMRegistrar.getRegistrationId(MainActivity.this);
	        if (regId.equals("")) {
	          GCMRegistrar.register(MainActivity.this, "YOUR_GCM_SENDER_ID");
	        } 
	        if (application.getUtente() != null){
	        	if (regId != null &&  regId.length() > 3){
	        		if (!application.getUtente().getDeviceID().equals(regId)) {
	        			application.getUtente().setDeviceID(regId);
	        			List<NameValuePair> parametri = new ArrayList<NameValuePair>();
	        			parametri.add(new BasicNameValuePair("act", "1"));
	        			parametri.add(new BasicNameValuePair("Utente", new Gson().toJson(application.getUtente())));
	        			try {
	        				RestClient.doPostEccezione("http://gameserver.example/utenti", parametri, RispostaServer.class);									
	        			} catch (IOException e) {
	        				cancel(false);
	        			}
	        		}
	        	}
	        }
			return null;
		}
	}
	/**
	 * Builds a Facebook web dialog for the given action and parameters on the active session. The
	 * field is cleared when the dialog completes, whether or not there was an error.
	 */
	public void showDialogWithoutNotificationBar(String action, Bundle params) {
	    dialog = new WebDialog.Builder(this, Session.getActiveSession(), action, params)
	        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

	            @Override
	            public void onComplete(Bundle values, FacebookException error) {
	                if (error != null) {
	                    if (error instanceof FacebookOperationCanceledException) {
	                    }
	                }
	                MainActivity.this.dialog = null;
	            }
	        })
	        .build();
	    dialog.show();
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		Log.e("gamesClienteCallback", "onConnectionFailed");
	}
	
	/**
	 * Does nothing unless the app-state client is connected. It reads the whole database file into
	 * memory in 1024-byte chunks, writes it to SLOT, and clears DATABASE_MODIFICATO, so the next
	 * connection downloads instead of uploading again.
	 */
	public void salvaCloud(){
		if (getAppStateClient() != null && getAppStateClient().isConnected()){
			final File dbFile = new File(new DBHelper(this).getReadableDatabase().getPath());
			try {
				FileInputStream fis = new FileInputStream(dbFile);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				try {
					for (int readNum; (readNum = fis.read(buf)) != -1;) {
						bos.write(buf, 0, readNum);
					}
				} catch (IOException ex) {
				}
				fis.close();
				byte[] bytes = bos.toByteArray();
				if (getAppStateClient().isConnected() || getAppStateClient().isConnecting()){
					getAppStateClient().updateState(SLOT, bytes);
					application.putBoolean("DATABASE_MODIFICATO", false);
				}
			} catch (FileNotFoundException e) {
				Log.e("Eccezione", e.getMessage());
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Eccezione", e.getMessage());
				e.printStackTrace();
			}
		}
	}
	//FINE CLASSE
}
