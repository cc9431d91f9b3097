/*
 * Adds black header and footer divider lines to BaseAdLayout and, in setupContent, passes the
 * stored header color to the bottom bar's BottomView; subclasses call super.setupContent to keep
 * this.
 */
package com.lorlevex.builder;

import android.content.Context;
import android.graphics.Color;

public abstract class HeaderColorLayout extends BaseAdLayout {
	
	private String headerColor;

	public HeaderColorLayout(Context context, String adId, String headerColor) {
		super(context, adId);
		this.headerColor = headerColor;
	}

	@Override
	public final void buildLayout() {
		super.buildLayout();
		headerDivider.setBackgroundColor(Color.BLACK);
		footerDivider.setBackgroundColor(Color.BLACK);
	}

	@Override
	public void setupContent() {
		bottomView.setHeaderColor(headerColor);		
	}
}
