// Stand-in for Google Play services (old API) AppStateClient: the cloud save slots, kept in the preferences "play_services" as "stato_" + key (Base64).
package com.google.android.gms.appstate;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.common.GooglePlayServicesClient;

public class AppStateClient extends GooglePlayServicesClient {
	/** loadState's status for a slot never written. */
	public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	public AppStateClient(Context context) {
		super(context);
	}

	public void loadState(final OnStateLoadedListener listener, final int stateKey) {
		String salvato = dati.getString("stato_" + stateKey, null);
		final byte[] data = salvato == null ? null : Base64.decode(salvato, Base64.DEFAULT);
		rispondi(new Runnable() {
			public void run() {
				listener.onStateLoaded(data == null ? STATUS_STATE_KEY_NOT_FOUND : 0, stateKey, data);
			}
		});
	}

	public void updateState(int stateKey, byte[] data) {
		dati.edit().putString("stato_" + stateKey, Base64.encodeToString(data, Base64.DEFAULT)).commit();
	}
}
