package com.lorlevex.activities;

import android.view.View;

/**
 * Click handler that makes view 21 of the ad activity visible, then shares the current page.
 */
final class AdViewRevealListener implements View.OnClickListener {
    final LorleVexAdViewActivity activity;

    AdViewRevealListener(LorleVexAdViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.findViewById(21).setVisibility(View.VISIBLE);
        LorleVexAdViewActivity.shareCurrentUrl(activity);
    }
}
