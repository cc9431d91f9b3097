/*
 * Opens the inbox activity once per enable cycle. show() checks the LorleVex instance and the
 * inbox's AdState, switches that state to DISABLED and broadcasts that the inbox opened. It then
 * starts the activity through openInbox(), either directly or on the Unity player's UI thread. One
 * shared launcher holds the latest caller's settings.
 */
package com.lorlevex.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.lorlevex.ActivityState;
import com.lorlevex.AdState;
import com.lorlevex.InboxManager;
import com.lorlevex.LorleVex;
import com.lorlevex.activities.LorleVexInboxActivity;
import com.lorlevex.slide.TabPosition;
import com.lorlevex.util.LorleVexUtils;
import com.unity3d.player.UnityPlayer;

public final class InboxLauncher {
    private static InboxLauncher instance;
    private Context context;
    private String headerColor;
    private TabPosition type;
    private int rotation;
    private View view;
    private boolean testMode;
    /**
     * Bound once in the constructor from the first context; it supplies the app key and the values
     * for the open checks.
     */
    private LorleVex lorleVex;

    private InboxLauncher(Context context, View view, boolean testMode, String headerColor, TabPosition type, int rotation) {
        super();
        this.context = context;
        this.headerColor = headerColor;
        this.type = type;
        this.rotation = rotation;
        this.view = view;
        this.testMode = testMode;
        lorleVex = LorleVex.getInstance(context);
    }

    /**
     * Later calls overwrite every field on the existing instance, so the last caller's context and
     * view win; lorleVex stays as bound by the first call.
     */
    public static InboxLauncher obtain(Context context, View view, boolean testMode, String headerColor, TabPosition type, int rotation) {
        if (instance == null) {
            instance = new InboxLauncher(context, view, testMode, headerColor, type, rotation);
        } else {
            instance.context = context;
            instance.headerColor = headerColor;
            instance.type = type;
            instance.rotation = rotation;
            instance.view = view;
            instance.testMode = testMode;
        }
        return instance;
    }

    /**
     * Package-private so that InboxOpenRunnable can call it from the Unity UI thread.
     */
    final synchronized void openInbox() {
        LorleVexUtils.logDebug("OpenInbox", "started");
        // The INBOX activity state is set before the intent is sent, on whichever thread runs this
        // method.
        InboxManager.setState(ActivityState.INBOX);
        Intent intent = new Intent(context, LorleVexInboxActivity.class);
        intent.putExtra("app_key", lorleVex.getAppKey());
        intent.putExtra("header_color", headerColor);
        intent.putExtra("test", testMode);
        intent.putExtra("type", type);
        intent.putExtra("rotation", rotation);
        // SINGLE_TOP delivers the intent to an inbox activity already on top of the stack instead
        // of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public final synchronized void show() {
        // Opens only if the campaign count is positive or preload status is 0 or 1, and the inbox is
        // ENABLED; it then goes DISABLED so repeat calls do nothing until re-enabled.
        if ((lorleVex.getOrientation() > 0 || lorleVex.getPreloadStatus() == 0 || 1 == lorleVex.getPreloadStatus()) && InboxManager.getAdState().equals(AdState.ENABLED)) {
            InboxManager.setState(AdState.DISABLED);
            try {
                Intent intent = new Intent();
                intent.setAction("com.lorlevex.intent.action.INBOX_OPENED");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                if (LorleVexUtils.isUnityPresent()) {
                    // Under Unity the inbox is opened on the player activity's UI thread
                    UnityPlayer.currentActivity.runOnUiThread(new InboxOpenRunnable(this));
                } else {
                    openInbox();
                }
                // The host view is made visible only after the open has been started or posted.
                view.setVisibility(View.VISIBLE);
            } catch (Exception exception) {
                Log.w("com.lorlevex", exception.toString());
            }
        }
    }
}
