// Stand-in for the GCM client library GCMRegistrar: the registration id is issued here and kept in the preferences "gcm"; its intent goes to the app's GCMIntentService.
package com.google.android.gcm;

import java.util.UUID;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public final class GCMRegistrar {
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/** Every device here takes push messages. */
	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
		try {
			context.getPackageManager().getReceiverInfo(new ComponentName(context, GCMBroadcastReceiver.class), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("The manifest does not declare " + GCMBroadcastReceiver.class.getName());
		}
	}

	/** "" until register. */
	public static String getRegistrationId(Context context) {
		return dati(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		String id = getRegistrationId(context);
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			dati(context).edit().putString("regId", id).commit();
		}
		consegna(context, new Intent(REGISTRATION).putExtra("registration_id", id));
	}

	public static void unregister(Context context) {
		String id = getRegistrationId(context);
		dati(context).edit().remove("regId").commit();
		consegna(context, new Intent(REGISTRATION).putExtra("unregistered", id));
	}

	/** Hands an intent to the app's GCMIntentService, as the push service does. */
	static void consegna(Context context, Intent intent) {
		context.startService(intent.setClassName(context, context.getPackageName() + ".GCMIntentService"));
	}

	private static SharedPreferences dati(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}
}
