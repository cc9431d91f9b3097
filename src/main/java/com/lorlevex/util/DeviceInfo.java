/*
 * The UUID is loaded or created on the first construction and then cached in a static field.
 * Because of this, getId returns null until some DeviceInfo has been constructed.
 */
package com.lorlevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * A device id made once and kept in the preferences.
 */
public final class DeviceInfo {
	private static UUID id;

	public DeviceInfo(Context context) {
		if (id == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String stored = prefs.getString("device_uuid", null);
			if (stored == null) {
				stored = UUID.randomUUID().toString();
				// commit writes synchronously, so the new id is stored before it is parsed; later
				// constructions skip the preferences entirely.
				prefs.edit().putString("device_uuid", stored).commit();
			}
			id = UUID.fromString(stored);
		}
	}

	public static UUID getId() {
		return id;
	}
}
