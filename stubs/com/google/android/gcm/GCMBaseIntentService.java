// Stand-in for the GCM client library GCMBaseIntentService: hands a push message (RECEIVE, extras as sent) to onMessage and a REGISTRATION intent to onRegistered, onUnregistered or onError.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		if (GCMRegistrar.RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
			if (intent.hasExtra("error"))
				onError(this, intent.getStringExtra("error"));
			else if (intent.hasExtra("unregistered"))
				onUnregistered(this, intent.getStringExtra("unregistered"));
			else
				onRegistered(this, intent.getStringExtra("registration_id"));
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
