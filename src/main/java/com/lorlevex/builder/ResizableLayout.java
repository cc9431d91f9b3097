/*
 * Web layout whose outer wrapper can be given a fixed size in dp through setSize, which must be
 * called before createView because buildContent reads it. It also sets an optional background on
 * the content area and puts either a custom close icon or the shared close image on the button.
 * Clicks on the web client are turned off in the initial state.
 */
package com.lorlevex.builder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lorlevex.util.ButtonType;
import com.lorlevex.util.ImageLoader;
import com.lorlevex.util.LorleVexUtils;

/**
 * RelativeLayout, responsible for resizable ad
 * 
 */
public final class ResizableLayout extends BaseWebLayout {

	private int heightDp;
	private int widthDp;

	private int backgroundResId;
	private int closeIconResId;

	public ResizableLayout(Context context, String adId, boolean alwaysLoad,
			int backgroundResId, int closeIconResId) {
		super(context, adId, alwaysLoad);
		this.backgroundResId = backgroundResId;
		this.closeIconResId = closeIconResId;
	}

	@Override
	public final void applyInitialState() {
		if (webClient != null) {
			webClient.setClickEnabled(false);
		}
	}

	public final void setSize(int width, int height) {
		this.heightDp = height;
		this.widthDp = width;
	}

	@Override
	public final void applyStyle() {
		if (backgroundResId > 0) {
			contentLayout.setBackgroundResource(backgroundResId);
		}
	}

	@Override
	public final void buildContent() {
		super.buildContent();

		// A negative value skips the override and leaves MATCH_PARENT; otherwise dpToPx converts
		// the dp value for the topParams set up in BaseWebLayout.
		if (heightDp >= 0) {
			topParams.height = LorleVexUtils.dpToPx(heightDp, context);
		}

		if (widthDp >= 0) {
			topParams.width = LorleVexUtils.dpToPx(widthDp, context);
		}

		ImageButton btnCloseWeb = (ImageButton) rootLayout.findViewById(3);

		// A custom icon drops the default button background and sizes the button to the icon
		// instead of the fixed spacing square.
		if (closeIconResId != 0) {
			btnCloseWeb.setBackgroundDrawable(null);
			btnCloseWeb.setImageResource(closeIconResId);
			((RelativeLayout.LayoutParams) btnCloseWeb.getLayoutParams()).height = ViewGroup.LayoutParams.WRAP_CONTENT;
			((RelativeLayout.LayoutParams) btnCloseWeb.getLayoutParams()).width = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			ImageLoader.getInstance(context).loadButtonImage(
					ButtonType.BTN_CLOSE, btnCloseWeb);
		}
	}
}
