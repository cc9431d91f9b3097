/*
 * Finishes the Activity given at construction on every broadcast it receives, without reading the
 * intent, so the filter it is registered with decides when the screen closes.
 */
package com.lorlevex.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ActivityFinishReceiver extends BroadcastReceiver {

    private final Activity activity;

    public ActivityFinishReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.finish();
    }

}
