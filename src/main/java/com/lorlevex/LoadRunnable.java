package com.lorlevex;

import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.widget.LorleVexPopup;

/**
 * Opens the inbox for Unity on the UI thread; offline, the game is resumed.
 */
final class LoadRunnable implements Runnable {
	final LorleVexClass lorleVexClass;
	final String zone;

	LoadRunnable(LorleVexClass lorleVexClass, String zone) {
		this.lorleVexClass = lorleVexClass;
		this.zone = zone;
	}

	@Override
	public final void run() {
		LorleVexUtils.logDebug("Load", "zone " + zone);
		new LorleVexPopup(lorleVexClass.activity);
	}
}
