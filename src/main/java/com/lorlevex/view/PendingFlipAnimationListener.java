package com.lorlevex.view;

import android.view.animation.Animation;
import android.widget.TextView;

final class PendingFlipAnimationListener implements Animation.AnimationListener {

    final Frame frame;
    final TextView firstView;
    final TextView secondView;
    final int value;

    PendingFlipAnimationListener(final Frame frame, final TextView firstView,
                                 final TextView secondView, final int value) {
        this.frame = frame;
        this.firstView = firstView;
        this.secondView = secondView;
        this.value = value;
    }

    @Override
    public final void onAnimationEnd(final Animation animation) {
        frame.cycleText(secondView);
        frame.enabled = true;
        // A scroll parked at start is replayed here with the views swapped and the saved
        // cycleCount. The frame is then locked again and the parked state cleared.
        if (frame.paused) {
            frame.scrollTextDelayed(secondView, firstView, frame.cycleCount);
            frame.enabled = false;
            frame.paused = false;
            frame.cycleCount = 0;
        }
    }

    @Override
    public final void onAnimationRepeat(final Animation animation) {
    }

    /**
     * If the frame is enabled, the scroll is scheduled now and the frame locked. Otherwise the
     * request is parked: paused is set and value is kept in cycleCount.
     */
    @Override
    public final void onAnimationStart(final Animation animation) {
        if (frame.enabled) {
            frame.scrollTextDelayed(firstView, secondView, value);
            frame.enabled = false;
            frame.cycleCount = 0;
            frame.paused = false;
        } else {
            frame.paused = true;
            frame.cycleCount = value;
        }
    }
}
