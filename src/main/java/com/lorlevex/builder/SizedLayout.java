/*
 * BaseAdLayout variant that moves the close button and the header progress bar once the base tree
 * is built, and sets an optional background on wrapperLayout in setupContent. Width and height in
 * dp come from setSize, which must be called before createView because buildLayout reads them.
 */
package com.lorlevex.builder;

import android.content.Context;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorlevex.util.ButtonType;
import com.lorlevex.util.ImageLoader;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.view.DisplayHelper;

/**
 * RelativeLayout, web content and buttons Layout
 *
 */
public final class SizedLayout extends BaseAdLayout {

	private int heightDp;
	private int widthDp;
	private int backgroundResId;
	
	/**
	 * Creates RelativeLayout with sized style
	 * 
	 * @param context application's context
	 * @param adId ad id
	 */
	public SizedLayout(Context context, String adId, int backgroundResId) {
		super(context, adId);
		this.backgroundResId = backgroundResId;
	}
	
	@Override
	public final void buildLayout() {
		super.buildLayout();
		
		if(heightDp >= 0){
			topParams.height = LorleVexUtils.dpToPx(heightDp, context);
		}
		
		if(widthDp >= 0){
			topParams.width = LorleVexUtils.dpToPx(widthDp, context);
		}

        int spacing = DisplayHelper.getInstance().getSpacing(context);
        // New params replace the base top-right placement: the button stays at the right edge but
        // is centered vertically, still a square of the spacing size.
        Button closeBtn = (Button) rootLayout.findViewById(8);
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(spacing, spacing);
        closeBtnParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeBtnParams.setMargins(5, 5, 5, 5);
        ImageLoader.getInstance(context).loadButtonImage(ButtonType.BTN_CLOSE, closeBtn);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtn.setLayoutParams(closeBtnParams);
			
		int iconW = DisplayHelper.getInstance().getIconSize(context) / 2;
		// Id 21 is the spinner from the base layout; its new params center it vertically at the
		// left edge, half the icon size on each side.
		ProgressBar pbHeaderProgress = (ProgressBar) rootLayout.findViewById(21);
		RelativeLayout.LayoutParams pbHeaderParams = new RelativeLayout.LayoutParams(iconW, iconW);
		pbHeaderParams.addRule(RelativeLayout.CENTER_VERTICAL);
		pbHeaderParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		pbHeaderProgress.setLayoutParams(pbHeaderParams);		
	}
	
	public final void setSize(int width, int height) {
		this.heightDp = height;
		this.widthDp = width;
	}
	
	@Override
	public final void setupContent() {
		// Resource ids are positive, so 0 means no background was given.
		if(backgroundResId > 0){
		    wrapperLayout.setBackgroundResource(backgroundResId);
	    }
	}	
}
