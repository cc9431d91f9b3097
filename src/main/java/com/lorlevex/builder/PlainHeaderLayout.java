package com.lorlevex.builder;

import android.content.Context;

/**
 * RelativeLayout, web content and buttons Layout
 *
 */
public final class PlainHeaderLayout extends HeaderColorLayout {
	
	/**
	 * Creates RelativeLayout with plain header
	 * 
	 * @param context application's context
	 * @param adId ad id
	 * @param headerColor ad Header color
	 */
	public PlainHeaderLayout(Context context, String adId, String headerColor) {
		super(context, adId, headerColor);
	}

	@Override
	public final void setupContent() {
		// This only delegates, so the bottom view gets the header color from HeaderColorLayout and
		// nothing else changes.
		super.setupContent();
		
	}	
}
