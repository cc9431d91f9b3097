/*
 * Keeps HeaderCloseLayout's style and turns off clicks on the web client in applyInitialState,
 * checking for null since BaseWebLayout may skip the web view.
 */
package com.lorlevex.builder;

import android.content.Context;

public final class ClosableWebLayout extends HeaderCloseLayout {
	
	public ClosableWebLayout(Context context, String adId,
			boolean alwaysLoad, String headerColor) {
		super(context, adId, alwaysLoad, headerColor);
	}

	@Override
	public final void applyStyle() {
		super.applyStyle();
	}

	@Override
	public final void applyInitialState() {
		if(webClient != null){
			webClient.setClickEnabled(false);
		}
	}	
}
