/*
 * Static helpers used by the widget code: pixel and colour maths, attribute lookup, query-string
 * parsing, one-time install reporting, and checks for Unity, network and Wi-Fi. Only
 * trackAppInstall keeps state, a boolean in the default shared preferences keyed by the package
 * name, which stops later calls from reporting again.
 */
package com.lorlevex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;

import com.lorlevex.helpers.InstallTrackTask;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public final class LorleVexUtils {

	/**
	 * Scales by densityDpi / 160 and truncates toward zero; for example 10 dp at 240 dpi gives 15
	 * px, and 3 dp at 200 dpi gives 3.75, returned as 3.
	 */
	public static int dpToPx(float dp, Context context) {
		return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0F));
	}

	public static int darkenColor(int color) {
		float hsv[] = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] = hsv[2] * 0.65F;
		return Color.HSVToColor(hsv);
	}

	/**
	 * Returns the first index whose name matches, or -1 when attrs is null or nothing matches;
	 * name must not be null.
	 */
	public static int indexOfAttribute(AttributeSet attrs, String name) {
		if (attrs != null) {
			int i = 0;
			int j = attrs.getAttributeCount();
			while (i < j) {
				if (name.equals(attrs.getAttributeName(i)))
					return i;
				i++;
			}
		}
		return -1;
	}

	/**
	 * Only the text between the first and a second '?' is read; each name and value is
	 * URL-decoded, a bare name maps to "", a repeated name keeps its last value, and text after a
	 * second '=' is dropped, so "x?a=1&b&a=2" gives {a=2, b=""}.
	 */
	public static Map parseQueryParams(String url) {
		Map results = new HashMap();
		try {
			String parts[] = url.split("\\?");
			if (parts.length > 1) {
				String params[] = parts[1].split("&");
				for (String param : params) {
					String pair[] = param.split("=");
					String name = URLDecoder.decode(pair[0], "UTF-8");
					String value = "";
					if (pair.length > 1) {
						value = URLDecoder.decode(pair[1], "UTF-8");
					}
					results.put(name, value);
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("com.lorlevex", e.toString());
		}
		return results;
	}

	public static void trackAppInstall(Context context, String appKey) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The flag defaults to true and is committed as false before the task starts, so any later
		// call finds false and sends nothing.
		if (preferences.getBoolean(context.getPackageName(), true)) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(context.getPackageName(), false);
			editor.commit();
			InstallTrackTask task = new InstallTrackTask(context);
			task.execute(new String[] { "APP_INSTALL", appKey, context.getPackageName() });
		}
	}

	public static void logDebug(String debugTAG, String msg) {
		Log.i("Debug.LorleVex." + debugTAG, msg);
	}

	public static boolean isUnityPresent() {
		try {
			// Reading the field fails with NoClassDefFoundError when Unity is not linked in
			Activity activity = UnityPlayer.currentActivity;
			return true;
		} catch (NoClassDefFoundError e) {
			return false;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
			if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
				return true;
			}
		} catch (Exception e) {
			Log.e("com.lorlevex", e.toString());
		}
		return false;
	}

	public static boolean isWifiConnected(Context context) {
		try {
			// getNetworkInfo(TYPE_WIFI) is null on devices without Wi-Fi; the resulting exception
			// is caught and reported as not connected.
			if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected())
				return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

	public static String getMacAddress(Context context) {
		return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo()
				.getMacAddress();
	}

	public static String getHardwareId(Context context) {
		// The instance is discarded; only the constructor call before the static getId() is needed
		// here.
		new DeviceInfo(context);
		return DeviceInfo.getId().toString();
	}
}
