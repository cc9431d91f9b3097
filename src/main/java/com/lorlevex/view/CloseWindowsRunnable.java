package com.lorlevex.view;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Blocks its thread for ten seconds, so it must not run on the main thread.
 */
final class CloseWindowsRunnable implements Runnable {
    
    final AdViewClient owner;
    
    /**
     * Waits for the auto close timeout, then asks opened windows to close
     * if auto close is on and no other timer is active.
     *
     * @param owner owner of the timer
     */
    CloseWindowsRunnable(final AdViewClient owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only the last of several overlapping timers may broadcast. Every run decrements the
        // count, even after an interrupted sleep, so each start must add one.
        if (owner.activeTimers == 1) {
            if (owner.autoClose) {
                final Intent intent = new Intent();
                intent.setAction("com.lorlevex.intent.action.CLOSE_WINDOWS");
                LocalBroadcastManager.getInstance(owner.context)
                        .sendBroadcast(intent);
            }
        }
        owner.activeTimers--;
    }
    
}
