package com.lorlevex.view;

import android.view.animation.Animation;
import android.widget.TextView;

/**
 * When the scroll-in ends, passes both views to frame.scrollTextOut in the same order. Start
 * and repeat need no action.
 */
final class ScrollInListener implements Animation.AnimationListener {
    
    final Frame frame;
    final TextView firstView;
    final TextView secondView;
    
    ScrollInListener(final Frame frame, final TextView firstView,
                             final TextView secondView) {
        this.frame = frame;
        this.firstView = firstView;
        this.secondView = secondView;
    }
    
    @Override
    public final void onAnimationEnd(final Animation animation) {
        frame.scrollTextOut(firstView, secondView);
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public final void onAnimationStart(final Animation animation) {
    }
    
}
