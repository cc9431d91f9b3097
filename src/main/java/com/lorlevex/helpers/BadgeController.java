/*
 * Keeps a badge's visibility and drawing in step, redrawing through a LorleVexButton host when one
 * is supplied.
 */
package com.lorlevex.helpers;

import android.content.Context;
import android.view.View;

import com.lorlevex.widget.LorleVexBadge;
import com.lorlevex.widget.LorleVexButton;

public final class BadgeController {
    private LorleVexBadge badge;
    private Context context;
    /**
     * Null when the two-argument constructor is used, which makes refresh() invalidate the badge
     * directly.
     */
    private View view;

    public BadgeController(Context context, LorleVexBadge badge) {
        super();
        this.badge = badge;
        this.context = context;
    }

    public BadgeController(Context context, LorleVexBadge badge, View view) {
        super();
        this.badge = badge;
        this.context = context;
        this.view = view;
    }

    /**
     * Updates badge visibility, then redraws through the LorleVexButton when one was given,
     * otherwise by invalidating the badge itself.
     */
    public final void refresh() {
        badge.updateVisibility();
        // A view that is not a LorleVexButton is ignored, and the badge is invalidated instead.
        if (view != null && (view instanceof LorleVexButton)) {
            ((LorleVexButton) view).refreshBadge();
        } else {
            badge.invalidate();
        }
    }
}
