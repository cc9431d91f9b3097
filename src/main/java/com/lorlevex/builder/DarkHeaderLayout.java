package com.lorlevex.builder;

import android.content.Context;

/**
 * RelativeLayout, web content and buttons Layout
 *
 */
public final class DarkHeaderLayout extends HeaderColorLayout {

	/**
	 * Creates RelativeLayout with dark style
	 * 
	 * @param context application's context
	 * @param adId ad id
	 * @param headerColor ad Header color
	 */
	public DarkHeaderLayout(Context context, String adId, String headerColor) {
		super(context, adId, headerColor);
	}
	
	@Override
	public final void setupContent() {
		// This only delegates, so the bottom view gets the header color from HeaderColorLayout.
		super.setupContent();
	}
}
