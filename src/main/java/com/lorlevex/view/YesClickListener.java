package com.lorlevex.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.lorlevex.InboxManager;
import com.lorlevex.PopupState;
import com.lorlevex.activities.LorleVexExitPopupActivity;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.widget.LorleVexPopup;

/**
 * Handles "yes" on the exit popup. It broadcasts the click, closes the activity, and, if popups
 * are disabled, opens a LorleVexPopup and resets the resumed flag.
 */
final class YesClickListener implements View.OnClickListener {
    
    final Activity activity;

    YesClickListener(final Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        LorleVexUtils.logDebug(LorleVexExitPopupActivity.class.getSimpleName(), "yesClicked");
        final Intent intent = new Intent();
        intent.setAction("com.lorlevex.intent.action.POPUP_YES_CLICKED");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        // finish() only schedules the close, so the activity can still serve as the popup's
        // context below.
        activity.finish();

        if (InboxManager.getPopupState() == PopupState.DISABLED) {
            new LorleVexPopup(activity);
            if (activity instanceof LorleVexExitPopupActivity) {
                ((LorleVexExitPopupActivity) activity).resetResumedOnce();
            }
        }
    }
    
}
