// Stand-in for the GCM client library GCMBroadcastReceiver: hands RECEIVE and REGISTRATION intents to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		GCMRegistrar.consegna(context, new Intent(intent));
	}
}
