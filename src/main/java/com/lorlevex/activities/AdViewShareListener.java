package com.lorlevex.activities;

import android.view.View;

/**
 * Same as the reveal listener: shows view 21, then shares the current page.
 */
final class AdViewShareListener implements View.OnClickListener {
    final LorleVexAdViewActivity activity;

    AdViewShareListener(LorleVexAdViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.findViewById(21).setVisibility(View.VISIBLE);
        LorleVexAdViewActivity.shareCurrentUrl(activity);
    }
}
