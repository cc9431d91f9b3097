/*
 * Extends BaseWebLayout: buildContent paints the divider black and loads the close image onto the
 * button with id 3, and applyStyle hands the stored headerColor to the web client as its tracking
 * URL.
 */
package com.lorlevex.builder;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageButton;

import com.lorlevex.util.ButtonType;
import com.lorlevex.util.ImageLoader;

public abstract class HeaderCloseLayout extends BaseWebLayout {
	
	/**
	 * Holds the headerColor argument. applyStyle passes it to the web client as the tracking URL.
	 */
	private String headerColor;

	public HeaderCloseLayout(Context context, String adId,
			boolean alwaysLoad, String headerColor) {
		super(context, adId, alwaysLoad);
		this.headerColor = headerColor;
	}

	@Override
	public void applyStyle() {
		// webClient is null when BaseWebLayout skipped building the web view.
		if(webClient != null){
			webClient.setTrackingUrl(headerColor);
		}
	}

	@Override
	public final void buildContent() {
		super.buildContent();
		divider.setBackgroundColor(Color.BLACK);
		ImageButton closeBtn = (ImageButton) rootLayout.findViewById(3);
		ImageLoader.getInstance(context).loadButtonImage(ButtonType.BTN_CLOSE, closeBtn);
	}
}
