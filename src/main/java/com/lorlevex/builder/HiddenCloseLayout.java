/*
 * Sets the tracking URL through HeaderCloseLayout, then enables clicks on the web client, if one
 * exists, during applyStyle; applyInitialState changes nothing.
 */
package com.lorlevex.builder;

import android.content.Context;

public final class HiddenCloseLayout extends HeaderCloseLayout {
	
	public HiddenCloseLayout(Context context, String adId,
			boolean alwaysLoad, String headerColor) {
		super(context, adId, alwaysLoad, headerColor);
	}

	@Override
	public final void applyStyle() {
		super.applyStyle();
		if(webClient != null){
			webClient.setClickEnabled(true);
		}
	}

	@Override
	public final void applyInitialState() {
		//do nothing
	}
	
}
