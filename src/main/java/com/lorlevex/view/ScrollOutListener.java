package com.lorlevex.view;

import android.view.animation.Animation;
import android.widget.TextView;

final class ScrollOutListener implements Animation.AnimationListener {

    final Frame frame;
    final TextView firstView;
    final TextView secondView;
    final int startOffset;

    ScrollOutListener(final Frame frame, final TextView firstView,
                      final TextView secondView, final int startOffset) {
        this.frame = frame;
        this.firstView = firstView;
        this.secondView = secondView;
        this.startOffset = startOffset;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        frame.cycleText(secondView);
        frame.enabled = true;
        // A scroll parked at start is replayed here with the views swapped and the saved
        // pendingOffset. The frame is then locked again and the parked state cleared.
        if (frame.paused) {
            frame.scrollTextIn(secondView, firstView, frame.pendingOffset);
            frame.enabled = false;
            frame.paused = false;
            frame.pendingOffset = 0;
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    /**
     * If the frame is enabled, the scroll is scheduled now and the frame locked. Otherwise the
     * request is parked: paused is set and startOffset is kept in pendingOffset.
     */
    @Override
    public final void onAnimationStart(final Animation animation) {
        if (frame.enabled) {
            frame.scrollTextIn(firstView, secondView, startOffset);
            frame.enabled = false;
            frame.pendingOffset = 0;
            frame.paused = false;
        } else {
            frame.paused = true;
            frame.pendingOffset = startOffset;
        }
    }
}
