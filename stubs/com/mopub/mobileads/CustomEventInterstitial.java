// Stand-in for the MoPub SDK's interstitial custom event (com.mopub.mobileads.CustomEventInterstitial):
// the ad service is not rebuilt. MoPub creates an adapter by class name and calls these methods.
package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventInterstitial {

	public interface CustomEventInterstitialListener {
		void onInterstitialFailed(MoPubErrorCode errorCode);

		void onInterstitialClicked();

		void onInterstitialDismissed();
	}

	public abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
			Map<String, Object> localExtras, Map<String, String> serverExtras);

	public abstract void showInterstitial();

	public abstract void onInvalidate();
}
