package com.lorlevex.helpers;

/**
 * Runs openInbox on the Unity player activity's UI thread.
 */
final class InboxOpenRunnable implements Runnable {
    final InboxLauncher launcher;

    InboxOpenRunnable(InboxLauncher inboxlauncher) {
        super();
        launcher = inboxlauncher;
    }

    @Override
    public final void run() {
        launcher.openInbox();
    }
}
