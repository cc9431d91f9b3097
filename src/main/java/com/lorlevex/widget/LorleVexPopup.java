/*
 * View whose construction both configures it and can launch an ad. Every constructor reads
 * settings from LorleVex, then from XML attributes. The Context and String constructors go on to
 * call setAppKey. When online with the shared ad state ENABLED, setAppKey shows an InboxLauncher
 * built with the display orientation; offline with Unity present, it resumes the game instead. The
 * key is static, so the first non-null key stored by any instance is used by all of them.
 */
package com.lorlevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.lorlevex.AdState;
import com.lorlevex.InboxManager;
import com.lorlevex.LorleVex;
import com.lorlevex.LorleVexClass;
import com.lorlevex.helpers.InboxLauncher;
import com.lorlevex.util.LorleVexUtils;

public final class LorleVexPopup extends View {
	private String headerColor = "#9e0b0f";
	/**
	 * Set once from the first non-null value; trackAppInstall runs at that moment and not again.
	 */
	private static String appKey;
	/**
	 * False unless a test attribute sets it; it is passed on to InboxLauncher.
	 */
	private boolean testMode;
	private Context context;

	public LorleVexPopup(Context context) {
		super(context);
		this.context = context;
		readAttributes(null);
		setAppKey(LorleVex.getInstance(context).getAppKey());
	}
	
	public LorleVexPopup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(attrs);
	}

	public LorleVexPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		readAttributes(attrs);
	}
	
	public LorleVexPopup(Context context, String appKey) {
		super(context);
		this.context = context;
		readAttributes(null);
		setAppKey(appKey);
	}
	
	
	/**
	 * Values from LorleVex apply first, and XML attributes then override them. The key, as in
	 * setAppKey, is kept only while none is set.
	 */
	private void readAttributes(AttributeSet attributes) {
		LorleVex instance = LorleVex.getInstance(context);
		// Unlike setAppKey, this path only records the key and never checks the network or
		// launches.
		if (appKey == null && !"".equals(instance.getAppKey())) {
			appKey = instance.getAppKey();
			LorleVexUtils.trackAppInstall(getContext(), appKey);
		}
		if (!"".equals(instance.getHeaderColor())) {
			headerColor = instance.getHeaderColor();
		}
		int indexOfAppKey = LorleVexUtils.indexOfAttribute(attributes,"app_key");
		// An XML app_key goes through setAppKey, so an inflated popup can launch during inflation;
		// without that attribute, the AttributeSet constructors never launch.
		if ( indexOfAppKey>= 0) {
			setAppKey(attributes.getAttributeValue(indexOfAppKey));
		}
		int indexOfTestMode = LorleVexUtils.indexOfAttribute(attributes, "test");
		// Read as a boolean, with false as the default.
		if(indexOfTestMode >= 0){
			testMode = attributes.getAttributeBooleanValue(indexOfTestMode, false);
		}
		int indexOfHeaderColor = LorleVexUtils.indexOfAttribute(attributes, "headerColor");
		if(indexOfHeaderColor >= 0){
			headerColor = attributes.getAttributeValue(indexOfHeaderColor);
		}
	}

	public final synchronized void setAppKey(String appKey) {
		LorleVexUtils.logDebug("Popup", "setAppKey");
		if (LorleVexPopup.appKey == null && appKey != null) {
			LorleVexPopup.appKey = appKey;
			LorleVexUtils.trackAppInstall(getContext(), LorleVexPopup.appKey);
		}
		// The network check runs on every call, even when the key was already set, so each call
		// can show another inbox.
		if(LorleVexUtils.isNetworkAvailable(getContext())){
			LorleVexUtils.logDebug("Popup", "online");
        	if(AdState.ENABLED.equals(InboxManager.getAdState())){
        		// Null or empty header colors, whether from LorleVex or setHeaderColor, fall back
        		// to the default.
        		if(headerColor == null || headerColor.equals("")){
        			headerColor = "#9e0b0f";
        		}
				WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				int orientation = windowManager.getDefaultDisplay().getOrientation();
    			InboxLauncher.obtain(context , this ,testMode, headerColor, null, orientation).show();
        	} 
        } else {
        	// Offline, only a Unity host is told to resume; otherwise nothing happens.
        	if(LorleVexUtils.isUnityPresent()){
	    		LorleVexClass.resumeGame();
	    	} 
        }
    }

	public final void setHeaderColor(String headerColor){
		this.headerColor = headerColor;
	}
}
