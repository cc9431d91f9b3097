// Stand-in for the MoPub SDK's error codes (com.mopub.mobileads.MoPubErrorCode): the ad service is
// not rebuilt; only the codes the adapters report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	ADAPTER_CONFIGURATION_ERROR, NETWORK_NO_FILL
}
