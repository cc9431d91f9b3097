/*
 * MoPub custom banner adapter that hands loading to Inneractive. It reads the app ID from server
 * extras and asks InneractiveAd to display a banner into a new full-width LinearLayout. It then
 * reports that layout to MoPub as loaded at once, before any Inneractive callback arrives. Later
 * Inneractive events go to the stored listener until onInvalidate drops it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.inneractive.api.ads.InneractiveAd;
import com.inneractive.api.ads.InneractiveAdListener;

import java.util.Map;

public class InnerActiveBanner extends CustomEventBanner implements InneractiveAdListener
{

	private String appID;
	private LinearLayout ll;
	private CustomEventBanner.CustomEventBannerListener mBannerListener;
	
	public void loadBanner(Context context, final CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, final Map<String, String> serverExtras) { 
		
		mBannerListener = customEventBannerListener;
		
		Activity activity = null;
	    if (context instanceof Activity) {
	      activity = (Activity)context;
	    }
	    // Non-Activity contexts fail with a configuration error and start no Inneractive request.
	    if (activity == null) { 
	    	mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
	    } else {
	    	appID = serverExtras.get(Constants.appID);
	    	Log.e("InnerActiveBanner",""+appID);
	    	ll = new LinearLayout(context);
	    	ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    // The layout goes to MoPub on the next line whether or not Inneractive fills it; a
		    // failure arrives separately through onIaAdFailed.
		    InneractiveAd.displayAd(context, ll, appID, InneractiveAd.IaAdType.Banner, 60, this);
	    	mBannerListener.onBannerLoaded(ll);
	    }
	    
	}

	@Override
	public void onInvalidate() {
		mBannerListener = null;
		
	}

	@Override
	public void onIaAdClicked() {
		mBannerListener.onBannerClicked();
	}

	@Override
	public void onIaAdExpand() {
		Log.d("MoPub", "AdExpand");
	}

	@Override
	public void onIaAdExpandClosed() {
		
	}

	@Override
	public void onIaAdFailed() {
		Log.d("MoPub", "Failed");
		// This can come after onBannerLoaded was already called in loadBanner.
		mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
	}

	@Override
	public void onIaAdReceived() {
		Log.d("MoPub", "InMobi banner ad loaded successfully. Showing ad...");
	}

	@Override
	public void onIaAdResize() {
		Log.d("MoPub", "InnerActive Resize");
	}

	@Override
	public void onIaAdResizeClosed() {
		
	}

	@Override
	public void onIaDefaultAdReceived() {
		Log.d("MoPub", "Default");
	}

	@Override
	public void onIaDismissScreen() {
		mBannerListener.onBannerClicked();
	} 
}
