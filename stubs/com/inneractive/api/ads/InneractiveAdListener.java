// Stand-in for the InnerActive ad SDK's listener (com.inneractive.api.ads.InneractiveAdListener):
// the ad service is not rebuilt; the nine callbacks the adapters implement.
package com.inneractive.api.ads;

public interface InneractiveAdListener {
	void onIaAdClicked();

	void onIaAdExpand();

	void onIaAdExpandClosed();

	void onIaAdFailed();

	void onIaAdReceived();

	void onIaAdResize();

	void onIaAdResizeClosed();

	void onIaDefaultAdReceived();

	void onIaDismissScreen();
}
