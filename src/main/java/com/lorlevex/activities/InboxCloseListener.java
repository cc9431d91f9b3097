/*
 * Click handler that finishes the inbox activity it was constructed with and changes no other
 * state.
 */
package com.lorlevex.activities;

import android.view.View;

final class InboxCloseListener implements View.OnClickListener {
    final LorleVexInboxActivity activity;

    InboxCloseListener(LorleVexInboxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
