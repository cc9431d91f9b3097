package com.lorlevex;

import com.lorlevex.util.LorleVexUtils;

/**
 * Stores the key Unity gives, tracks the install and preloads the inbox, on the UI thread.
 */
final class SetAppKeyRunnable implements Runnable {
	final LorleVexClass lorleVexClass;
	final String key;

	SetAppKeyRunnable(LorleVexClass lorleVexClass, String key) {
		this.lorleVexClass = lorleVexClass;
		this.key = key;
	}

	@Override
	public final void run() {
		lorleVexClass.lorleVex.setAppKey(key);
		LorleVexUtils.trackAppInstall(lorleVexClass.activity, key);
		lorleVexClass.lorleVex.preloadInbox();
	}
}
