// Stand-in for Google Play services (old API) GooglePlayServicesClient: a client of the local games service, its state kept in the app's preferences file "play_services".
package com.google.android.gms.common;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class GooglePlayServicesClient {
	protected final SharedPreferences dati;
	private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
	private boolean connesso;

	protected GooglePlayServicesClient(Context context) {
		dati = context.getApplicationContext().getSharedPreferences("play_services", Context.MODE_PRIVATE);
	}

	public void registerConnectionCallbacks(ConnectionCallbacks listener) {
		if (callbacks.contains(listener))
			return;
		callbacks.add(listener);
		if (connesso)
			listener.onConnected(null);
	}

	/**
	 * Unlike Play services, where connect returns at once and onConnected comes later, the
	 * callbacks here run inside this call, before connect returns.
	 */
	public void connect() {
		if (connesso)
			return;
		connesso = true;
		for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks))
			callback.onConnected(null);
	}

	public void disconnect() {
		if (!connesso)
			return;
		connesso = false;
		for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks))
			callback.onDisconnected();
	}

	public boolean isConnected() {
		return connesso;
	}

	public boolean isConnecting() {
		return false;
	}

	/** Answers a listener on the main thread. */
	protected static void rispondi(Runnable risposta) {
		new Handler(Looper.getMainLooper()).post(risposta);
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
