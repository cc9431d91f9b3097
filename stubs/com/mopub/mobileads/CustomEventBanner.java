// Stand-in for the MoPub SDK's banner custom event (com.mopub.mobileads.CustomEventBanner): the ad
// service is not rebuilt. MoPub creates an adapter by class name and calls these methods.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {

	public interface CustomEventBannerListener {
		void onBannerLoaded(View bannerView);

		void onBannerFailed(MoPubErrorCode errorCode);

		void onBannerClicked();
	}

	public abstract void loadBanner(Context context, CustomEventBannerListener listener,
			Map<String, Object> localExtras, Map<String, String> serverExtras);

	public abstract void onInvalidate();
}
