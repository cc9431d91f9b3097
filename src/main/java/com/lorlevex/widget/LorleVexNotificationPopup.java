/*
 * Variant of the exit popup that has no activity to finish. It clears the shared static activity
 * and, only when online, disables popups and shows ExitPopupLauncher with false as its third
 * argument.
 */
package com.lorlevex.widget;

import android.content.Context;

import com.lorlevex.InboxManager;
import com.lorlevex.PopupState;
import com.lorlevex.helpers.ExitPopupLauncher;
import com.lorlevex.util.LorleVexUtils;

public class LorleVexNotificationPopup extends LorleVexExitPopup{

	public LorleVexNotificationPopup(Context context) {
		super(context);
	}

	public LorleVexNotificationPopup(Context context, String appKey) {
		super(context, appKey);
	}

	public void showNotificationPopup(){
		LorleVexUtils.logDebug("showExitPopup", "true");
		// An activity kept by an earlier exit popup is not this popup's to finish.
		activity = null;
		// Offline, nothing is shown and the popup state is left unchanged.
		if(LorleVexUtils.isNetworkAvailable(context)){
			InboxManager.setPopupState(PopupState.DISABLED);
			ExitPopupLauncher.obtain(context , headerColor , false).show();
        }
	}
}
