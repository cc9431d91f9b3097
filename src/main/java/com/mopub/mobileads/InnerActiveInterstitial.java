/*
 * MoPub custom interstitial adapter that asks Inneractive to display an interstitial into a new
 * LinearLayout during loadInterstitial, which leaves showInterstitial with nothing to do. Right
 * after the display call, it reports the interstitial to MoPub as dismissed. Inneractive callbacks
 * then pass clicks, failures and screen dismissal to the stored listener until onInvalidate clears
 * it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.inneractive.api.ads.InneractiveAd;
import com.inneractive.api.ads.InneractiveAdListener;

import java.util.Map;

public class InnerActiveInterstitial extends CustomEventInterstitial implements InneractiveAdListener
{

	private String appID;
	private LinearLayout ll;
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
	    // A non-Activity context fails with a configuration error and never reaches Inneractive.
	    if (activity == null) {
	    	customEventInterstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
	    } else {
	        ll = new LinearLayout(context);
	    	// A missing appID key gives null, which is passed to Inneractive unchanged.
	    	appID = serverExtras.get(Constants.appID);
	    	InneractiveAd.displayInterstitialAd(context, ll, appID, this); 
	    	customEventInterstitialListener.onInterstitialDismissed();
	    }
	    
	    
	}	

	@Override
	public void showInterstitial() {
	}

	@Override
	public void onInvalidate() { 
		mInterstitialListener = null;
	}

	@Override
	public void onIaAdClicked() {
		mInterstitialListener.onInterstitialClicked(); 

	}

	@Override
	public void onIaAdExpand() {
	}

	@Override
	public void onIaAdExpandClosed() {
	}

	@Override
	public void onIaAdFailed() {
		mInterstitialListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
	}

	@Override
	public void onIaAdReceived() {
	}

	@Override
	public void onIaAdResize() {
	}

	@Override
	public void onIaAdResizeClosed() {
	}

	@Override
	public void onIaDefaultAdReceived() {
	}

	@Override
	public void onIaDismissScreen() { 
		mInterstitialListener.onInterstitialDismissed();
	} 

}
