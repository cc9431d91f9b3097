package com.lorlevex.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.lorlevex.InboxManager;
import com.lorlevex.LorleVex;
import com.lorlevex.PopupState;
import com.lorlevex.helpers.ExitPopupLauncher;
import com.lorlevex.util.LorleVexUtils;

/**
 * appKey and activity are static, so every instance shares them, including
 * LorleVexNotificationPopup.
 */
public class LorleVexExitPopup {
	protected static String appKey;
	protected String headerColor = "#ff58595b";
	protected Context context;
	protected static Activity activity;
	
	public LorleVexExitPopup(Context context, String appKey) {
		this.context = context;
		readConfig();
		// readConfig runs first and may already set the static key from LorleVex, so the argument is
		// kept only if the key is still null.
		storeAppKey(appKey);
	}
	
	public LorleVexExitPopup(Context context) {
		this.context = context;
		readConfig();
		storeAppKey(LorleVex.getInstance(context).getAppKey());
	}
	
	
	/**
	 * Does nothing until mayBeShowExitPopup has stored an activity. The popup state is re-enabled
	 * before the activity finishes, and the finished activity is no longer kept.
	 */
	public static void closeActivity(){
		if(activity != null){
			InboxManager.setPopupState(PopupState.ENABLED);
			activity.finish();
			activity = null;
		}
	}
	
	/**
	 * Keeps the first non-null key; later keys are ignored.
	 */
	private synchronized void storeAppKey(String appKey) {
		if (LorleVexExitPopup.appKey == null && appKey != null) {
			LorleVexExitPopup.appKey = appKey;
		}
	}
	
	private void readConfig() {
		LorleVex instance = LorleVex.getInstance(context);
		// An empty key from LorleVex leaves the current value.
		if (!"".equals(instance.getAppKey())) {
			storeAppKey(instance.getAppKey());
		}
		if (!"".equals(instance.getHeaderColor())) {
			headerColor = instance.getBackgroundColor();
		}
		AttributeSet attributes = null;
		int indexOfAppKey = LorleVexUtils.indexOfAttribute(attributes,"app_key");
		if ( indexOfAppKey> 0) {
			storeAppKey(attributes.getAttributeValue(indexOfAppKey));
		}
		int indexOfBackground = LorleVexUtils.indexOfAttribute(attributes, "backgroundColor");
		if(indexOfBackground > 0){
			setPopupBackgound(attributes.getAttributeValue(indexOfBackground));
		}
	}
	
	
	
	/**
	 * The activity is stored for closeActivity. When offline, the popup state is re-enabled and
	 * the activity finishes at once, so exiting is not held up by a popup that cannot load.
	 */
	public void mayBeShowExitPopup(Activity activity) {
		LorleVexExitPopup.activity = activity;
		LorleVexUtils.logDebug("showExitPopup", "true");
		if(LorleVexUtils.isNetworkAvailable(activity)){
			InboxManager.setPopupState(PopupState.DISABLED);
			ExitPopupLauncher.obtain(context , headerColor , true).show();
        } else {
        	InboxManager.setPopupState(PopupState.ENABLED);
        	activity.finish();
        	LorleVexExitPopup.activity = null;
        }
		
	}
	
	public void setPopupBackgound(String color){
		this.headerColor = color;
	}
}
