/*
 * Static accessors over the default shared preferences for the viewer token, app key, colors,
 * preload type and server id. Only the constructor assigns the static prefs field, so a
 * Preferences object must be constructed before any accessor is called, and each later
 * construction replaces the shared field.
 */
package com.lorlevex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Preferences {

    private static SharedPreferences prefs;

    public Preferences(Context ctx) {
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    public static String getViewerToken() {
        return getString("viewer_token", "");
    }

    private static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static void setViewerToken(String viewerToken) {
        putString("viewer_token", viewerToken);
    }

    public static String getAppKey() {
        return getString("app_key", "");
    }

    public static void setAppKey(String appKey) {
        putString("app_key", appKey);
    }

    /**
     * commit writes synchronously, and each setter commits a single key, so every set call blocks
     * until its value is stored.
     */
    private static void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static int getPreloadType() {
        return getInt("preload_type");
    }

    public static void setButtonColor(String buttonColor) {
        putString("button_color", buttonColor);
    }

    public static String getButtonColor() {
        // Unset colors fall back to fixed hex strings: #9e0b0f for both button and header, and an
        // eight-digit value with a leading ff alpha for the background.
        return getString("button_color", "#9e0b0f");
    }

    public static void setHeaderColor(String headerColor) {
        putString("header_color", headerColor);
    }

    /**
     * Missing keys read as 0, so getPreloadType and getServerId return 0 until a value is stored.
     */
    private static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static String getHeaderColor() {
        return getString("header_color", "#9e0b0f");
    }

    public static String getBackgroundColor() {
        return getString("background_color", "#ff58595b");
    }

    public static int getServerId() {
        return getInt("server_id");
    }
}
