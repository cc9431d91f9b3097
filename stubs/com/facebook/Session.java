// Stand-in for the Facebook SDK 3.x Session: the session of the local account (LocalAccount); status callbacks run on the main thread.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {
	private static Session attiva;
	private SessionState stato = SessionState.CREATED;
	private final List<String> permessi = new ArrayList<String>();
	final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public static Session getActiveSession() {
		return attiva;
	}

	static void setActiveSession(Session sessione) {
		attiva = sessione;
	}

	/** The active session, made when there is none. */
	static Session attiva() {
		if (attiva == null)
			attiva = new Session();
		return attiva;
	}

	public boolean isOpened() {
		return stato.isOpened();
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permessi);
	}

	/** The local user grants what is asked. */
	public void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		if (!isOpened())
			return;
		for (String permesso : newPermissionsRequest.permessi)
			if (!permessi.contains(permesso))
				permessi.add(permesso);
		cambiaStato(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public void closeAndClearTokenInformation() {
		permessi.clear();
		if (stato != SessionState.CLOSED)
			cambiaStato(SessionState.CLOSED, null);
	}

	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return isOpened();
	}

	/** Logs in as LocalAccount's user; without one the login fails and the session closes. */
	void apri() {
		if (LocalAccount.user != null)
			cambiaStato(SessionState.OPENED, null);
		else
			cambiaStato(SessionState.CLOSED, new FacebookException("No local Facebook account"));
	}

	private void cambiaStato(final SessionState nuovo, final Exception eccezione) {
		stato = nuovo;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// the callbacks registered when the change is delivered (a screen resumed since gets it)
				for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
					callback.call(Session.this, nuovo, eccezione);
			}
		});
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permessi;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			permessi = permissions;
		}

		public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience defaultAudience) {
			return this;
		}

		public NewPermissionsRequest setRequestCode(int requestCode) {
			return this;
		}
	}
}
