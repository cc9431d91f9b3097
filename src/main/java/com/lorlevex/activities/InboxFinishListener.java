/*
 * Click handler that closes the inbox activity passed at construction by calling finish(), with no
 * other side effects.
 */
package com.lorlevex.activities;

import android.view.View;

final class InboxFinishListener implements View.OnClickListener {
    final LorleVexInboxActivity activity;

    InboxFinishListener(LorleVexInboxActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
