/*
 * Click handler that sets the inbox manager's activity state to INBOX and then finishes the ad
 * view activity it was built with.
 */
package com.lorlevex.activities;

import android.view.View;

import com.lorlevex.ActivityState;
import com.lorlevex.InboxManager;

final class AdViewInboxListener implements View.OnClickListener {
    final LorleVexAdViewActivity activity;

    AdViewInboxListener(LorleVexAdViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InboxManager.setState(ActivityState.INBOX);
        activity.finish();
    }
}
