/*
 * MoPub custom interstitial that shows the LorleVex popup itself. Load checks for an Activity
 * context and then calls showInterstitial at once. That builds a LorleVexPopup and immediately
 * reports dismissal to MoPub.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.lorlevex.widget.LorleVexPopup;

import java.util.Map;

/**
 * Shows a LorleVexPopup during load and receives no ad callbacks of its own.
 */
public class LorleVexInterstitial extends CustomEventInterstitial 
{

	private String appID;
	private CustomEventInterstitialListener mInterstitialListener; 
	private Context context;
	private Activity activity;
	
	public void loadInterstitial(Context context,final CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, final Map<String, String> serverExtras) { 
		mInterstitialListener = customEventInterstitialListener;
		this.context = context;

	    activity = null;
	    if (context instanceof Activity) {
	      activity = (Activity)context;
	    }
	    if (activity == null) {
	    	customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
	    } else {
	    	appID = serverExtras.get(Constants.appID);
	    	// The popup takes its key from LorleVex, not from these server extras.
	    	this.showInterstitial();
	    }
	    
	    
	}	

	@Override
	public void showInterstitial() {
		// Building the popup is enough to launch it when online with ENABLED ad state, through
		// LorleVexPopup.setAppKey.
		new LorleVexPopup(context);
		mInterstitialListener.onInterstitialDismissed();
	
	}

	@Override
	public void onInvalidate() { 
		mInterstitialListener = null;
	}
	 

}
