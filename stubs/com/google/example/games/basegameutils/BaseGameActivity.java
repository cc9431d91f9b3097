// Stand-in for the Play games sample's BaseGameActivity: signs in to the local games service (GamesClient, AppStateClient); a user who signed in is signed in again at each start.
package com.google.example.games.basegameutils;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;

public abstract class BaseGameActivity extends FragmentActivity {
	private final int clients;
	private GamesClient gamesClient;
	private AppStateClient appStateClient;

	/** clients: 1 games, 2 plus, 4 app state, added together. */
	protected BaseGameActivity(int clients) {
		this.clients = clients;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((clients & 1) != 0)
			gamesClient = new GamesClient(this);
		if ((clients & 4) != 0)
			appStateClient = new AppStateClient(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (dati().getBoolean("connesso", false))
			connetti();
		else
			onSignInFailed();
	}

	@Override
	protected void onStop() {
		super.onStop();
		disconnetti();
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public AppStateClient getAppStateClient() {
		return appStateClient;
	}

	public void beginUserInitiatedSignIn() {
		dati().edit().putBoolean("connesso", true).commit();
		connetti();
	}

	public void signOut() {
		dati().edit().putBoolean("connesso", false).commit();
		disconnetti();
	}

	private void connetti() {
		if (gamesClient != null)
			gamesClient.connect();
		if (appStateClient != null)
			appStateClient.connect();
		// Called at once, even when no client was made, with no wait for a connection as in the
		// sample.
		onSignInSucceeded();
	}

	private void disconnetti() {
		if (gamesClient != null)
			gamesClient.disconnect();
		if (appStateClient != null)
			appStateClient.disconnect();
	}

	private SharedPreferences dati() {
		return getSharedPreferences("play_services", MODE_PRIVATE);
	}

	protected abstract void onSignInSucceeded();

	protected abstract void onSignInFailed();
}
