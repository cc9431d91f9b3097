/*
 * A FrameLayout that shows a campaign button: it holds a Frame child and a Badge child built in
 * setBadge, takes its settings first from the LorleVex singleton and then from XML attributes, and
 * forwards its clicks to the Frame. checkVisibility runs on every window visibility change and as
 * the CampaignListener callback. It shows the button only when the network is available and either
 * campaigns exist with an app key set or test mode is on, and it slides slide types in or out.
 * getSize and setBadge size the button by screen density unless XML gives a width or height. The
 * app key is static and shared by every instance.
 */
package com.lorlevex.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.lorlevex.AdState;
import com.lorlevex.CampaignListener;
import com.lorlevex.ErrorLogger;
import com.lorlevex.InboxManager;
import com.lorlevex.LorleVex;
import com.lorlevex.animation.SlideAnimation;
import com.lorlevex.helpers.BadgeController;
import com.lorlevex.manager.SlideManager;
import com.lorlevex.slide.TabPosition;
import com.lorlevex.util.ButtonType;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.util.ReceiverRegistrar;
import com.lorlevex.view.Badge;
import com.lorlevex.view.Frame;

/**
 * Implementation of button to show campaigns
 */
public class LorleVexButton extends FrameLayout implements View.OnClickListener, CampaignListener {

	private Context context;
	private AttributeSet attributes;
	/**
	 * Static, so one key serves every button; setAppKey keeps the first non-null value and ignores
	 * later ones.
	 */
	private static String appKey;
	private String headerColor;
	private String buttonColor;
	private TabPosition buttonType = TabPosition.DEFAULT;
	/**
	 * Replaced according to density in setBadge; LOW density keeps whatever value was there
	 * before.
	 */
	private ButtonType buttonSize = ButtonType.BTN_SQUARE_45;
	private ButtonType buttonSizeFlip = ButtonType.BTN_SQUARE_45_FLIP;
	private boolean testMode;
	private Frame frame;
	private Badge badge;
	/**
	 * Default corner; getAttrsValues replaces it according to the button type, and then with any
	 * badge_corner attribute.
	 */
	private String badgeCorner = "left_top";
	private int badgeMarginX = 0;
	private int badgeMarginY = 0;
	private ReceiverRegistrar receiverRegistrar;
	/**
	 * -1 means XML gave no size; getSize keeps the default for any negative value.
	 */
	private int layoutHeight = -1;
	private int layoutWidth = -1;
	private boolean needButtonUpdate = false;
	/**
	 * Handed to the Badge only in setBadge, so changes made after that call stay in this field.
	 */
	private boolean badgeVisible = true;
	private LorleVex lorleVex;
	
	public LorleVexButton(Context context) {
		super(context);
		this.context = context;
		initButton();
	}

	public LorleVexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		attributes = attrs;
		initButton();
	}

	public LorleVexButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		attributes = attrs;
		initButton();
	}
	
	/**
	 * applyDimension multiplies by the display density, and the cast drops the fraction: 20dp at
	 * density 1.5 gives 30, and 15.5dp at 1.5 gives 23.
	 */
	private int dpToPx(float dpValue) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
	}

	/**
	 * Parses XML layout sizes. "wrap_content" or "-2" gives -2, and "fill_parent" or "-1" gives
	 * -1. "12px" (or "12.0px", as a built layout gives it) gives 12, while "20dp" or "20dip" goes
	 * through dpToPx. Any other unit yields 0.
	 * "dip" never contains "dp", so its branch is reachable.
	 */
	private int parseSize(String value){
		int size = 0;
		if ("wrap_content".equals(value) || value.equals("-2")){
			size = LayoutParams.WRAP_CONTENT;
		} else if ("fill_parent".equals(value) || value.equals("-1")){
			size = LayoutParams.FILL_PARENT;
		} else if (value != null) {
			int px = value.indexOf("px");
			int dp = value.indexOf("dp");
			int dip = value.indexOf("dip");
			if (px != -1){
				size = (int) Float.parseFloat(value.substring(0, px));
			} else if (dp != -1){
				size = dpToPx(Float.parseFloat(value.substring(0, dp)));
			} else if (dip != -1){
				size = dpToPx(Float.parseFloat(value.substring(0, dip)));
			}
		} else {
			size = LayoutParams.WRAP_CONTENT;
		}
		return size;
	}

	/**
	 * Does nothing for types that don't slide. The view is made visible before the animation
	 * starts.
	 */
	private void animateSlide(boolean in) {
		if (TabPosition.isSlide(buttonType)) {
			if (buttonType == null)
				throw new ErrorLogger("edge attribute is required in combination with sliding");
			SlideAnimation animationData;
			if (in) {
				animationData = buttonType.getInAnimation();
			} else {
				animationData =  buttonType.getOutAnimation();
			}
			TranslateAnimation animation = new TranslateAnimation(animationData.getFromX(), animationData.getToX(),
								 						  animationData.getFromY(), animationData.getToY());
			animation.setDuration(animationData.getDuration());
			animation.setInterpolator(getContext(), 
							android.R.anim.accelerate_decelerate_interpolator);
			setVisibility(View.VISIBLE);
			startAnimation(animation);
		}
	}

	public static String getAppKey() {
		return appKey;
	}
	
	/**
	 * Order matters here. Values from LorleVex replace the defaults only when non-empty, and XML
	 * attributes read afterwards replace those. setBadge runs last so it sees the final
	 * badgeCorner and badgeVisible.
	 */
	private void initButton() {
		this.setOnClickListener(this);
		lorleVex = LorleVex.getInstance(context);

		receiverRegistrar = new ReceiverRegistrar(this, this, getContext());
		LorleVex lorleVex = LorleVex.getInstance(context);

		// A null from LorleVex also passes these checks: setAppKey ignores a null key, and null
		// colors fall back to #9e0b0f in the getters.
		if (!"".equals(lorleVex.getAppKey())) {
			setAppKey(lorleVex.getAppKey());
		}
		if (!"".equals(lorleVex.getHeaderColor())){
			headerColor = lorleVex.getHeaderColor();
		}
		if (!"".equals(lorleVex.getButtonColor())){
			buttonColor = lorleVex.getButtonColor();
		}
		getAttrsValues();
		setBadge();
	}

	@Override
	public final void checkVisibility() {
		int visibility = getVisibility();
		// Reads as network && ((count > 0 && appKey != null) || testMode), so in test mode an
		// online button shows even with no key and no campaigns.
		if (LorleVexUtils.isNetworkAvailable(getContext()) && (lorleVex.getOrientation() > 0 && appKey != null || testMode)) {
			InboxManager.setAdState(AdState.ENABLED);
			if (needButtonUpdate) {
				needButtonUpdate = false;
			}
			// Only a slide type that is not already visible animates in; every other case just
			// shows the button and refreshes the badge.
			if (visibility != View.VISIBLE && TabPosition.isSlide(buttonType)) {
				animateSlide(true);
			} else {				
				setVisibility(View.VISIBLE);
				badge.refresh();
			}
		} else {
			// animateSlide does nothing for types that don't slide, so those simply go GONE.
			if (visibility != View.GONE) {
				animateSlide(false);
			}
			setVisibility(View.GONE);
		}
	}
	
	public final String getButtonColor() {
		// Null or empty falls back to #9e0b0f, and the fallback is stored in the field.
		if (buttonColor == null || buttonColor.equals("")) {
			buttonColor = "#9e0b0f";
		}
		return buttonColor;
	}

	public final TabPosition getButtonType() {
		return buttonType;
	}

	public final String getHeaderColor() {
		if (headerColor == null || headerColor.equals("")) {
			headerColor = "#9e0b0f";
		}
		return headerColor;
	}

	public final boolean isTestMode() {
		return testMode;
	}

	public final int getBadgeMarginX(){
		return badgeMarginX;
	}

	public final int getBadgeMarginY(){
		return badgeMarginY;
	}

	/**
	 * Gets custom attributes values
	 */
	public void getAttrsValues() {

		// Each attribute is looked up by name; a negative index means the attribute is absent, and
		// the current value stays.
		int index = LorleVexUtils.indexOfAttribute(attributes, "test");
		if (index >= 0)
			testMode = attributes.getAttributeBooleanValue(index, false);

		index = LorleVexUtils.indexOfAttribute(attributes, "type");
		if (index >= 0)
			buttonType = TabPosition.fromLabel(attributes.getAttributeValue(index));
		
		index = LorleVexUtils.indexOfAttribute(attributes, "color");
		if (index >= 0)
			buttonColor = attributes.getAttributeValue(index);

		index = LorleVexUtils.indexOfAttribute(attributes, "headerColor");
		if (index >= 0)
			setHeaderColor(attributes.getAttributeValue(index));

		index = LorleVexUtils.indexOfAttribute(attributes, "app_key");
		// Goes through setAppKey, so a key from XML takes effect only if no button has set one
		// yet.
		if (index >= 0)
			setAppKey(attributes.getAttributeValue(index));

		index = LorleVexUtils.indexOfAttribute(attributes, "isBadgeVisible");
		if (index >= 0)
			setBadgeVisibility(attributes.getAttributeBooleanValue(index, false));
		
		index = LorleVexUtils.indexOfAttribute(attributes, "layout_width");
		if (index >= 0)
			layoutWidth = parseSize(attributes.getAttributeValue(index));
		
		index = LorleVexUtils.indexOfAttribute(attributes, "layout_height");
		if (index >= 0)
			layoutHeight = parseSize(attributes.getAttributeValue(index));
			
		// Corner by edge: TOP gives left_bottom, LEFT gives right_top, and BOTTOM and RIGHT give
		// left_top; other types keep the current corner. badge_corner, read last, overrides all of
		// these.
		if (TabPosition.TOP.equals(buttonType)) {
			badgeCorner = "left_bottom";
		}
		else if (TabPosition.BOTTOM.equals(buttonType)) {
			badgeCorner = "left_top";
		}
		else if (TabPosition.LEFT.equals(buttonType)) {
			badgeCorner = "right_top";
		}
		else if (TabPosition.RIGHT.equals(buttonType)) {
			badgeCorner = "left_top";
		}
		
		index = LorleVexUtils.indexOfAttribute(attributes, "badge_corner");
		if (index >= 0)
			badgeCorner = attributes.getAttributeValue(index);
	}

	public final ButtonType getButtonSize() {
		return buttonSize;
	}

	public final ButtonType getButtonSizeFlip() {
		return buttonSizeFlip;
	}

	public final String getBadgeCorner() {
		return badgeCorner;
	}

	public final String getStatusText() {
		String text = "";
		// Only slide types ask SlideManager for text. An empty answer hides the button, and other
		// types always get an empty string.
		if (TabPosition.isSlide(buttonType)){
			SlideManager slideManager = SlideManager.getInstance(this.getContext());
			text =  slideManager.getStatusText(this);
			if (text.equals("")){
				this.setVisibility(View.GONE);
			}
		}
		return text;
	}
	
	public final Point getSize(){
		Point point = getDefaultSize();
		// For every type other than TOP and BOTTOM, the default's x and y are swapped. Negative
		// sizes keep the default, whether they come from parseSize (wrap_content, fill_parent) or
		// are unset (-1).
		if (!TabPosition.BOTTOM.equals(buttonType) && !TabPosition.TOP.equals(buttonType)){
			point = new Point(point.y, point.x);
		}
		// A LEFT button at HIGH density starts from (115, 35), is swapped to (35, 115), and with
		// layout_width 50px becomes (50, 115).
		if (layoutWidth >= 0){
			point = new Point(layoutWidth, point.y);
		}
		if (layoutHeight >= 0){
			point = new Point(point.x, layoutHeight);
		}
		return point;
	}

	public final Point getDefaultSize(){
		Point point;
		DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
		// Edge types get a wide tab size and every other type gets a square, chosen by density;
		// LOW density gives 0 by 0 for both.
		if (TabPosition.BOTTOM.equals(buttonType)
				|| TabPosition.LEFT.equals(buttonType)
				|| TabPosition.RIGHT.equals(buttonType)
				|| TabPosition.TOP.equals(buttonType)
				){
			switch (dm.densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
				point = new Point(90, 30);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				point = new Point(115, 35);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				point = new Point(160, 50);
				break;
			case DisplayMetrics.DENSITY_LOW:
				point = new Point(0, 0);
				break;
			default:
				point = new Point(115, 35);
				break;
			}
		} else {
			switch (dm.densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
				point = new Point(45, 45);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				point = new Point(60, 60);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				point = new Point(80, 80);
				break;
			case DisplayMetrics.DENSITY_LOW:
				point = new Point(0, 0);
				break;
			default:
				point = new Point(60, 60);
				break;
			}
		}
		return point;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		receiverRegistrar.register();
	}

	@Override
	public void onClick(View v) {
		// Clicks on the container are passed on to the Frame child; before setBadge has run there
		// is no Frame and the click is dropped.
		if (frame != null) {
			frame.performClick();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		receiverRegistrar.unregister();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Visibility is re-checked on every window visibility change, including a change to
		// hidden.
		checkVisibility();
	}

	/**
	 * Set application key and refresh the badge
	 *
	 * @param appKey Application key
	 */
	public final void setAppKey(String appKey) {
		// Only the first non-null key across all buttons is stored and triggers trackAppInstall;
		// later keys are ignored, but the badge is still refreshed.
		if (LorleVexButton.appKey == null && appKey != null) {
			LorleVexButton.appKey = appKey;
			LorleVexUtils.trackAppInstall(getContext(), LorleVexButton.appKey);
		}
		// An app_key attribute is read before setBadge makes the badge, which refreshes it then.
		if (badge != null) {
			new BadgeController(context, badge, this).refresh();
		}
	}

	/**
	 * Redraws the badge and lays the button out again, since the badge may have resized it.
	 */
	public final void refreshBadge() {
		badge.invalidate();
		requestLayout();
	}

	public void setBadge() {
		// Clearing the children first means a repeat call replaces the Frame and Badge instead of
		// adding more. For example, HIGH density sets margins of 27 and 25 and the 65 sizes, while
		// LOW sets margins of 0 and leaves the sizes as they were.
		this.removeAllViews();
		int density = getContext().getResources().getDisplayMetrics().densityDpi;
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			badgeMarginX = 0;
			badgeMarginY = 0;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			badgeMarginX = 20;
			badgeMarginY = 40;
			buttonSize = ButtonType.BTN_SQUARE_45;
			buttonSizeFlip = ButtonType.BTN_SQUARE_45_FLIP;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			badgeMarginX = 27;
			badgeMarginY = 25;
			buttonSize = ButtonType.BTN_SQUARE_65;
			buttonSizeFlip = ButtonType.BTN_SQUARE_65_FLIP;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			badgeMarginX = 35;
			badgeMarginY = 20;
			buttonSize = ButtonType.BTN_SQUARE_80;
			buttonSizeFlip = ButtonType.BTN_SQUARE_80_FLIP;
			break;
		default:
			badgeMarginX = 27;
			badgeMarginY = 25;
			buttonSize = ButtonType.BTN_SQUARE_65;
			buttonSizeFlip = ButtonType.BTN_SQUARE_65_FLIP;
			break;
		}
		frame = new Frame(context, this);
		this.addView(frame);
		// The Badge is added after the Frame, so FrameLayout draws it on top.
		badge = new Badge(context, this);
		this.addView(badge);
		badge.setBadgeCorner(badgeCorner);
		badge.setBadgeVisible(badgeVisible);
		new BadgeController(context, badge, this).refresh();
	}

	public void setBadgeVisibility(boolean isVisible) {
		// Same effect as setBadgeVisible; both only set the field that setBadge passes on.
		badgeVisible = isVisible;
	}

	public void setBadgeVisible(boolean isVisible) {
		badgeVisible = isVisible;
	}
	
	public final void setColor(String color) {
		buttonColor = color;
	}

	public void setHeaderColor(String headerColor) {
		this.headerColor = headerColor;
	}

	public void setNeedButtonUpdate(boolean needButtonUpdate) {
		this.needButtonUpdate = needButtonUpdate;
	}

	public final void setTest(boolean isTest) {
		this.testMode = isTest;
	}

	/**
	 * Only the field changes: badgeCorner keeps the value getAttrsValues chose, while getSize and
	 * getDefaultSize read the new type on their next call.
	 */
	public final void setType(TabPosition type) {
		this.buttonType = type;
	}
}
