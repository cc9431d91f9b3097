/*
 * Handles "no" on the exit popup. It sets the popup state to ENABLED, finishes the activity,
 * broadcasts the no-click locally, then calls LorleVexExitPopup.closeActivity.
 */
package com.lorlevex.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lorlevex.InboxManager;
import com.lorlevex.PopupState;
import com.lorlevex.widget.LorleVexExitPopup;

final class NoClickListener implements View.OnClickListener {
    
    final Activity activity;
    
    NoClickListener(final Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        InboxManager.setPopupState(PopupState.ENABLED);
        activity.finish();
        final Intent intent = new Intent();
        intent.setAction("com.lorlevex.intent.action.POPUP_NO_CLICKED");
        // LocalBroadcastManager delivers this only to receivers registered within this app's
        // process.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        LorleVexExitPopup.closeActivity();
    }
}
