/*
 * Runnable that calls InboxLauncher.openInbox() when posted to another thread's queue.
 */
package com.lorlevex.helpers;

final class InboxOpenRunnable implements Runnable {
    final InboxLauncher launcher;

    InboxOpenRunnable(InboxLauncher launcher) {
        super();
        this.launcher = launcher;
    }

    @Override
    public final void run() {
        launcher.openInbox();
    }
}
