/*
 * Builds an ad view tree in code and returns it from createView, which runs buildLayout and then
 * the subclass hook setupContent. A root RelativeLayout holds wrapperLayout. wrapperLayout stacks
 * a one-pixel header divider, a content area and a footer divider, with a bottom bar holding a
 * progress bar and a share button. The content area holds a WebView and a top-right close button.
 * Views get fixed integer ids so RelativeLayout rules can anchor to them and subclasses can fetch
 * them with findViewById. The protected fields expose the same views for restyling after
 * super.buildLayout() returns.
 */
package com.lorlevex.builder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.lorlevex.util.ButtonType;
import com.lorlevex.util.ImageLoader;
import com.lorlevex.view.BottomView;
import com.lorlevex.view.DisplayHelper;

/**
 * 
 * This class aggregates all common layout components
 */
public abstract class BaseAdLayout {
	
	protected String adId;	
	protected Context context;
	protected RelativeLayout rootLayout;
	protected RelativeLayout wrapperLayout;	
	protected BottomView bottomView;
	protected View headerDivider;
	protected View footerDivider;
	protected RelativeLayout contentLayout;
	protected FrameLayout webContainer;
	protected RelativeLayout.LayoutParams topParams;
	/**
	 * Layout params of webContainer, kept in a field so subclasses can resize the web area after
	 * the base layout is built.
	 */
	protected RelativeLayout.LayoutParams webParams;
	/**
	 * Layout params of contentLayout; they carry the BELOW 22 and ABOVE 23 rules that fit the
	 * content between the two dividers.
	 */
	protected RelativeLayout.LayoutParams wrapperParams;
	
	/**
	 * Stores the values needed to build the layout
	 * 
	 * @param context application's context
	 * @param adId ad id
	 */
	public BaseAdLayout(Context context, String adId) {
		this.context = context;
		this.adId = adId;
	}
	
	/**
	 * Apply layout chanages to fit adFormat
	 **/
	public abstract void setupContent();
	
	/**
	 * Creates a new layout
	 * 
	 */
	public void buildLayout(){ 		
		
		rootLayout = new RelativeLayout(context);
		rootLayout.setId(6);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		wrapperLayout = new RelativeLayout(context);
		wrapperLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		LayoutParams headerViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayHelper.getInstance().getIconSize(context));
		headerViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		headerDivider = new View(context);
		headerDivider.setId(22);
		// One pixel high and transparent here; HeaderColorLayout paints it black so it shows as a
		// line.
		RelativeLayout.LayoutParams headerDividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		headerDividerParams.addRule(RelativeLayout.BELOW, 7);
		headerDivider.setLayoutParams(headerDividerParams);
		headerDivider.setBackgroundColor(Color.TRANSPARENT);
		wrapperLayout.addView(headerDivider);
				
		RelativeLayout bottomLayout = new RelativeLayout(context);
		bottomLayout.setId(10);
		// Starts GONE, so the bar takes no space; its id 10 is the anchor for footerDivider's
		// ABOVE rule.
		bottomLayout.setVisibility(View.GONE);
		bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayHelper.getInstance().getIconSize(context));
		bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		
		bottomView = new BottomView(context);
		bottomView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bottomLayout.addView(bottomView);
		
		LinearLayout innerLayout = new LinearLayout(context);
		innerLayout.setGravity(Gravity.CENTER_VERTICAL);
		innerLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		bottomLayout.addView(innerLayout);
		
		// progress bar
		ProgressBar pbHeaderProgress = new ProgressBar(context);
		pbHeaderProgress.setId(21);
		// Half the icon size, e.g. an icon size of 48 px gives a 24 by 24 px spinner; id 21 lets
		// SizedLayout find and reposition it.
		int iconW = DisplayHelper.getInstance().getIconSize(context) / 2;
		LinearLayout.LayoutParams pbHeaderProgressParams = new LinearLayout.LayoutParams(iconW, iconW);
		pbHeaderProgressParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		pbHeaderProgressParams.setMargins(15, 0, 0, 0);
		pbHeaderProgress.setLayoutParams(pbHeaderProgressParams);
		innerLayout.addView(pbHeaderProgress);
		
		LinearLayout topRightLayout = new LinearLayout(context);
		topRightLayout.setId(18);
		// Weight 1 makes this layout take the width left after the spinner, and its right gravity
		// pushes the share button to the far edge.
		LinearLayout.LayoutParams topRightLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		topRightLayout.setLayoutParams(topRightLayoutParams);
		topRightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		
		Button btnShare = new Button(context);
		btnShare.setId(14);
		DisplayMetrics dm = DisplayHelper.getInstance().getDisplayMetrics(context);
		Point shareBtnSize = new Point();
		// Share button size in pixels is picked per screen density: high gets 40 by 34, medium 25
		// by 21, low 26 by 20, and any other density falls to 61 by 55.
		switch(dm.densityDpi){
			case DisplayMetrics.DENSITY_HIGH:
				shareBtnSize.y = 34;
				shareBtnSize.x = 40;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				shareBtnSize.y = 21;
				shareBtnSize.x = 25;
				break;
			case DisplayMetrics.DENSITY_LOW:
				shareBtnSize.y = 20;
				shareBtnSize.x = 26;
				break;
			default:
				shareBtnSize.y = 55;
				shareBtnSize.x = 61;
		}
		LinearLayout.LayoutParams shareBtnLayoutParams = new LinearLayout.LayoutParams(shareBtnSize.x, shareBtnSize.y);
		// This params object is already set on topRightLayout, so the 15 px right margin still
		// applies when the view is laid out.
		topRightLayoutParams.setMargins(0, 0, 15, 0);
		btnShare.setLayoutParams(shareBtnLayoutParams);
		ImageLoader.getInstance(context).loadButtonImage(ButtonType.BTN_SHARE, btnShare);
		topRightLayout.addView(btnShare);
		
		innerLayout.addView(topRightLayout);
		
		wrapperLayout.addView(bottomLayout);
				
		footerDivider = new View(context);
		footerDivider.setId(23);
		RelativeLayout.LayoutParams footerDividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		footerDividerParams.addRule(RelativeLayout.ABOVE, 10);
		footerDivider.setLayoutParams(footerDividerParams);
		footerDivider.setBackgroundColor(Color.TRANSPARENT);
		wrapperLayout.addView(footerDivider);
		
		contentLayout = new RelativeLayout(context);
		wrapperParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// contentLayout sits between the header divider (22) and the footer divider (23);
		// renumbering either divider breaks this placement.
		wrapperParams.addRule(RelativeLayout.BELOW, 22);
		wrapperParams.addRule(RelativeLayout.ABOVE, 23);
		contentLayout.setLayoutParams(wrapperParams);
		wrapperLayout.addView(contentLayout);
		
		WebView webView = new WebView(context);
		webView.setId(9);
		webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));			
		webView.setVerticalScrollBarEnabled(false);    		
		
		webContainer = new FrameLayout(context);
		webContainer.setId(34);
		webParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); 
		webContainer.setLayoutParams(webParams);
		webContainer.addView(webView);
		contentLayout.addView(webContainer);
		
		Button btnWebClose = new Button(context);
		// Id 8 is how SizedLayout finds this button to move it; spacing is used for both sides, so
		// the button is square.
		btnWebClose.setId(8);
		int spacing = DisplayHelper.getInstance().getSpacing(context);
		RelativeLayout.LayoutParams webCloseBtnLayoutParams = new RelativeLayout.LayoutParams(spacing, spacing);
		webCloseBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		webCloseBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		webCloseBtnLayoutParams.setMargins(5, 5, 5, 5);
		btnWebClose.setLayoutParams(webCloseBtnLayoutParams);
		ImageLoader.getInstance(context).loadButtonImage(ButtonType.BTN_CLOSE, btnWebClose);
		// Added after webContainer, so within contentLayout the close button is drawn on top of
		// the web view.
		contentLayout.addView(btnWebClose);
		
		rootLayout.addView(wrapperLayout);
	}

	/**
	 * Creates a new layout
	 * 
	 * @return new RelativeLayout
	 */
	public final RelativeLayout createView() {
		// buildLayout must run first because setupContent overrides use fields it fills, such as
		// bottomView and wrapperLayout; each call rebuilds the tree and replaces those fields.
		buildLayout();
		setupContent();
		return rootLayout;
	}
}
