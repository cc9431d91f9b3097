/*
 * Shows the exit or notification popup activity when the device is online and the LorleVex
 * instance reports a positive getOrientation() or a preload status of 0 or 1. A single shared
 * launcher is reused, and each obtain() call replaces its context, color and mode before show()
 * runs.
 */
package com.lorlevex.helpers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lorlevex.LorleVex;
import com.lorlevex.activities.LorleVexExitPopupActivity;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.widget.LorleVexExitPopup;

public final class ExitPopupLauncher {
    private static ExitPopupLauncher instance;
    private Context context;
    private String backgroundColor;
    private boolean isExit;

    private ExitPopupLauncher(Context context, String backgroundColor, boolean isExit) {
        super();
        this.context = context;
        this.backgroundColor = backgroundColor;
        this.isExit = isExit;
    }

    /**
     * Reuses the one instance, so a later call's arguments overwrite those of any caller still
     * holding it.
     */
    public static ExitPopupLauncher obtain(Context context, String backgroundColor, boolean isExit) {
        if (instance == null) {
            instance = new ExitPopupLauncher(context, backgroundColor, isExit);
        } else {
            instance.context = context;
            instance.backgroundColor = backgroundColor;
            instance.isExit = isExit;
        }
        return instance;
    }

    public final synchronized void show() {
        LorleVex lorlevex = LorleVex.getInstance(context);
        // Needs network plus either a positive campaign count or preload status 0 or 1.
        if (LorleVexUtils.isNetworkAvailable(context) && (lorlevex.getOrientation() > 0 || lorlevex.getPreloadStatus() == 0 || 1 == lorlevex.getPreloadStatus())) {
            Intent intent;
            if (isExit) {
                LorleVexUtils.logDebug("showExitPopup", "Online = true");
                intent = new Intent(context, LorleVexExitPopupActivity.class);
                intent.putExtra("isExit", true);
            } else {
                LorleVexUtils.logDebug("showNotificationPopup", "Online = true");
                // Only the notification path announces itself through a local broadcast, which is
                // sent before the popup activity starts.
                Intent broadcast = new Intent();
                broadcast.setAction("com.lorlevex.intent.action.NOTIFICATION_POPUP");
                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                intent = new Intent(context, LorleVexExitPopupActivity.class);
                intent.putExtra("isExit", false);
            }
            // Both modes pass the same background color extra.
            intent.putExtra("background_color", backgroundColor);
            context.startActivity(intent);
            return;
        }
        // When offline or when the checks fail, an exit request closes the exit popup instead; a
        // notification request does nothing.
        if (isExit) {
            LorleVexExitPopup.closeActivity();
        }
    }
}
