/*
 * Builds the face of a button and drives its animation. initView adds the click-handling
 * ButtonChild first, then either image views, one static or two flipped by Rotate3dAnimation, or
 * for slide types two RotatingTextViews, and finally sizes the frame and places it opposite the
 * badge corner. For slide types cycleText picks each text and scrollTextOut and scrollTextIn move
 * it along the tab's long axis; all three share words and textIndex and measure with the same bold
 * paint, so their positions agree.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlevex.AdState;
import com.lorlevex.InboxManager;
import com.lorlevex.animation.FlipAnimationListener;
import com.lorlevex.animation.Rotate3dAnimation;
import com.lorlevex.slide.TabPosition;
import com.lorlevex.util.ImageLoader;
import com.lorlevex.widget.LorleVexButton;

/**
 * Face of a LorleVexButton. Non-slide types show one image or a flipping pair; slide types show two
 * text views that scroll the status text in turn. Clicks go to childButton.
 */
public class Frame extends FrameLayout implements View.OnClickListener {

	private ImageView imageView1;
	private ImageView imageView2;
	private FlipAnimationListener animationListener;
	private Animation showAnimation;
	private Animation hideAnimation;
	boolean enabled = true;
	boolean paused = false;
	int pendingOffset = 0;
	/**
	 * Starts at -1 so the first cycleText picks word 0.
	 */
	private int textIndex = -1;
	/**
	 * Untrimmed comma-separated parts of the status text; cycleText trims the one it shows.
	 */
	final String[] words;
	private Context context;
	private FrameLayout rotatingLayout;
	private LorleVexButton lorleVexButton;
	private ButtonChild childButton;

	/**
	 * The status text must not be null; words is filled before initView, which reads it through
	 * cycleText.
	 */
	public Frame(Context ctx, LorleVexButton lorleVexButton) {
		super(ctx);
		context = ctx;
		this.lorleVexButton = lorleVexButton;
		words = lorleVexButton.getStatusText().split(",");
		initView();
	}

	// Inflated from a layout, the frame gets its own button, built from the same attributes.
	public Frame(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context = ctx;
		lorleVexButton = new LorleVexButton(ctx, attrs);
		words = lorleVexButton.getStatusText().split(",");
		initView();
	}

	public Frame(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		context = ctx;
		lorleVexButton = new LorleVexButton(ctx, attrs);
		words = lorleVexButton.getStatusText().split(",");
		initView();
	}

	/**
	 * Turns the view from 0 to 90 degrees about its layout centre in 500 ms, accelerating, and
	 * keeps the final pose; the view's layout params must already be set.
	 */
	private Animation createFlipAnimation(ImageView view) {
		float centerX = view.getLayoutParams().width / 2.0f;
		float centerY = view.getLayoutParams().height / 2.0f;

		Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY);

		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(animationListener);

		return rotation;
	}

	private void initView() {
		setOnClickListener(this);
		setPadding(0, 0, 0, 0);
		setBackgroundColor(Color.TRANSPARENT);
		InboxManager.setState(AdState.ENABLED);
		if (childButton == null) {
			childButton = new ButtonChild(context, lorleVexButton);
		}
		Point defaultSize = lorleVexButton.getDefaultSize();
		// Added first, so every later view lies above it.
		addView(childButton);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(defaultSize.x, defaultSize.y);
		layoutParams.gravity = Gravity.CENTER;

		View view = null;

		// Non-slide types: ROTATING stacks the images from getButtonSize and getButtonSizeFlip,
		// any other type shows the first one alone.
		if (!TabPosition.isSlide(lorleVexButton.getButtonType())) {
			if (TabPosition.ROTATING.equals(lorleVexButton.getButtonType())) {
				view = new FrameLayout(context);
				view.setLayoutParams(layoutParams);

				imageView1 = new ImageView(context);
				imageView2 = new ImageView(context);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lorleVexButton.getDefaultSize().x,
						lorleVexButton.getDefaultSize().y);
				params.gravity = Gravity.CENTER;

				imageView1.setLayoutParams(params);
				imageView2.setLayoutParams(params);

				ImageLoader.getInstance(context).loadButtonImage(lorleVexButton.getButtonSize(), imageView1);
				ImageLoader.getInstance(context).loadButtonImage(lorleVexButton.getButtonSizeFlip(), imageView2);

				((FrameLayout) view).addView(imageView1);
				((FrameLayout) view).addView(imageView2);
				// Both start GONE; only imageView1's animation starts here, and
				// FlipAnimationListener handles what follows.
				imageView1.setVisibility(View.GONE);
				imageView2.setVisibility(View.GONE);

				showAnimation = createFlipAnimation(imageView1);
				hideAnimation = createFlipAnimation(imageView2);
				// The listener needs both animations, so it is built after them and attached here;
				// at createFlipAnimation time the field was still null.
				animationListener = new FlipAnimationListener(imageView1, imageView2, showAnimation, hideAnimation);
				showAnimation.setAnimationListener(animationListener);
				hideAnimation.setAnimationListener(animationListener);
				imageView1.startAnimation(showAnimation);
			} else {
				view = new ImageView(context);
				view.setLayoutParams(layoutParams);
				ImageLoader.getInstance(context).loadButtonImage(lorleVexButton.getButtonSize(), (ImageView) view);
				view.setVisibility(View.VISIBLE);
			}
			addView(view);
		} else {
			// Slide types use two text views in one padded layout; each animation's listener
			// receives both views.
			RotatingTextView rotatingView1 = new RotatingTextView(context, lorleVexButton, childButton);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);

			rotatingLayout = new FrameLayout(context);

			rotatingView1.setLayoutParams(params);

			FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);

			// Must follow the creation of rotatingLayout, which applyTextLayout pads and gives
			// these params.
			applyTextLayout(parentParams);

			rotatingLayout.addView(rotatingView1);

			RotatingTextView rotatingView2 = new RotatingTextView(context, lorleVexButton, childButton);
			rotatingView2.setLayoutParams(parentParams);
			rotatingLayout.addView(rotatingView2);

			addView(rotatingLayout);
			// Texts are set before any scroll, because the scroll methods measure the current
			// text; with a split status text view 1 gets word 0 and view 2 word 1.
			cycleText(rotatingView1);
			cycleText(rotatingView2);
			scrollTextOut(rotatingView1, rotatingView2);

			rotatingView1.setVisibility(View.INVISIBLE);
			rotatingView2.setVisibility(View.INVISIBLE);

			scrollTextIn(rotatingView2, rotatingView1, 0);
		}

		// The frame is sized to getSize() and pushed to the corner opposite the badge; for example
		// "left_top" puts it at bottom right. An unknown corner keeps the default gravity.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(lorleVexButton.getSize().x,
				lorleVexButton.getSize().y);

		if (lorleVexButton.getBadgeCorner().equals("left_top")) {
			frameParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		} else if (lorleVexButton.getBadgeCorner().equals("right_top")) {
			frameParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		} else if (lorleVexButton.getBadgeCorner().equals("left_bottom")) {
			frameParams.gravity = Gravity.TOP | Gravity.RIGHT;
		} else if (lorleVexButton.getBadgeCorner().equals("right_bottom")) {
			frameParams.gravity = Gravity.TOP | Gravity.LEFT;
		} else if (lorleVexButton.getBadgeCorner().equals("top")) {
			frameParams.gravity = Gravity.BOTTOM;
		} else if (lorleVexButton.getBadgeCorner().equals("right")) {
			frameParams.gravity = Gravity.LEFT;
		} else if (lorleVexButton.getBadgeCorner().equals("bottom")) {
			frameParams.gravity = Gravity.TOP;
		} else if (lorleVexButton.getBadgeCorner().equals("left")) {
			frameParams.gravity = Gravity.RIGHT;
		}

		setLayoutParams(frameParams);
	}

	/**
	 * Pads the text layout 3 px on each side, except -3 at the bottom for TOP and -3 at the left
	 * for LEFT; other types keep their padding. cycleText calls it again with new params.
	 */
	private void applyTextLayout(FrameLayout.LayoutParams parentParams) {
		parentParams.gravity = Gravity.CENTER;
		if (TabPosition.TOP.equals(lorleVexButton.getButtonType())) {
			rotatingLayout.setPadding(3, 3, 3, -3);
		} else if (TabPosition.BOTTOM.equals(lorleVexButton.getButtonType())) {
			rotatingLayout.setPadding(3, 3, 3, 3);
		} else if (TabPosition.LEFT.equals(lorleVexButton.getButtonType())) {
			rotatingLayout.setPadding(-3, 3, 3, 3);
		} else if (TabPosition.RIGHT.equals(lorleVexButton.getButtonType())) {
			rotatingLayout.setPadding(3, 3, 3, 3);
		}
		rotatingLayout.setLayoutParams(parentParams);
	}

	/**
	 * Measures the current text in bold with getBadgeMarginX as text size and moves it off along
	 * the tab's long axis, which is the button height for LEFT and RIGHT and the width otherwise;
	 * the duration is getBadgeMarginY ms per pixel moved.
	 */
	final void scrollTextOut(TextView textView, TextView otherView) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(lorleVexButton.getBadgeMarginX());
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Rect rect = new Rect();
		String text = textView.getText().toString();
		paint.getTextBounds(text, 0, text.length(), rect);

		int frameWidth = (TabPosition.LEFT.equals(lorleVexButton.getButtonType()) || TabPosition.RIGHT
				.equals(lorleVexButton.getButtonType())) ? lorleVexButton.getSize().y : lorleVexButton.getSize().x;

		int start = 0, end = 0;
		// A text wider than frameWidth - 6 starts at the 3 px margin, a shorter one centred; for
		// example TOP with frame 100 and text 40 starts at 27 and ends at -40, 67 px, which takes
		// 670 ms when getBadgeMarginY is 10.
		if (rect.width() > frameWidth - 6) {
			if (TabPosition.LEFT.equals(lorleVexButton.getButtonType())) {
				start = 3;
				end = -rect.width();
			} else if (TabPosition.RIGHT.equals(lorleVexButton.getButtonType())) {
				start = -rect.width() - 9 + frameWidth;
				end = frameWidth - 3;
			} else {
				start = 3;
				end = -rect.width();
			}
		} else {
			if (TabPosition.LEFT.equals(lorleVexButton.getButtonType())) {
				start = frameWidth / 2 - rect.width() / 2 - 3;
				end = -rect.width();
			} else if (TabPosition.RIGHT.equals(lorleVexButton.getButtonType())) {
				start = frameWidth / 2 - rect.width() / 2 - 6;
				end = frameWidth - 3;
			} else {
				start = frameWidth / 2 - rect.width() / 2 - 3;
				end = -rect.width();
			}
		}
		TranslateAnimation translateAnim;
		// Vertical tabs move in y, all others in x.
		if (TabPosition.LEFT.equals(lorleVexButton.getButtonType()) || TabPosition.RIGHT.equals(lorleVexButton.getButtonType())) {
			translateAnim = new TranslateAnimation(0, 0, start, end);
		} else {
			translateAnim = new TranslateAnimation(start, end, 0, 0);
		}

		translateAnim.setDuration(Math.abs(start - end) * lorleVexButton.getBadgeMarginY());

		// Passed on to ScrollOutListener instead of delaying this animation, which waits a fixed
		// 2000 ms; it is nonzero only when the text is wider than the frame, so text 150 in frame
		// 100 gives (150 - 50) * getBadgeMarginY.
		int startOffset = (rect.width() > frameWidth) ? (rect.width() - frameWidth / 2)
				* lorleVexButton.getBadgeMarginY() : 0;

		translateAnim.setStartOffset(2000);
		translateAnim.setInterpolator(new LinearInterpolator());

		translateAnim.setAnimationListener(new ScrollOutListener(this, otherView, textView,
				startOffset));

		textView.startAnimation(translateAnim);
	}

	/**
	 * Scrolls the next text in after startOffset + 2000 ms. For example, with frame 100 and text 40
	 * on a horizontal tab, it runs from 97 to 27 (centred); a long text stops at 3.
	 */
	final void scrollTextIn(TextView textView, TextView otherView, int startOffset) {
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(lorleVexButton.getBadgeMarginX());
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Rect rect = new Rect();
		String text = textView.getText().toString();
		paint.getTextBounds(text, 0, text.length(), rect);

		int frameWidth = (TabPosition.LEFT.equals(lorleVexButton.getButtonType()) || TabPosition.RIGHT
				.equals(lorleVexButton.getButtonType())) ? lorleVexButton.getSize().y : lorleVexButton.getSize().x;

		int start = 0, end = 0;

		// RIGHT runs the other way, from -width - 6 to the centre or, for a long text, to
		// frameWidth - width - 9; LEFT and horizontal types start at frameWidth - 3.
		if (rect.width() > frameWidth - 6) {
			if (TabPosition.LEFT.equals(lorleVexButton.getButtonType())) {
				start = frameWidth - 3;
				end = 3;
			} else if (TabPosition.RIGHT.equals(lorleVexButton.getButtonType())) {
				start = -rect.width() - 6;
				end = frameWidth + (-rect.width() - 9);
			} else {
				start = frameWidth - 3;
				end = 3;
			}
		} else {
			if (TabPosition.LEFT.equals(lorleVexButton.getButtonType())) {
				start = frameWidth - 3;
				end = frameWidth / 2 - rect.width() / 2 - 3;
			} else if (TabPosition.RIGHT.equals(lorleVexButton.getButtonType())) {
				start = -rect.width() - 6;
				end = frameWidth / 2 - rect.width() / 2 - 6;
			} else {
				start = frameWidth - 3;
				end = frameWidth / 2 - rect.width() / 2 - 3;
			}
		}

		TranslateAnimation translateAnim;
		if (TabPosition.LEFT.equals(lorleVexButton.getButtonType()) || TabPosition.RIGHT.equals(lorleVexButton.getButtonType())) {
			translateAnim = new TranslateAnimation(0, 0, start, end);
		} else {
			translateAnim = new TranslateAnimation(start, end, 0, 0);
		}
		translateAnim.setStartOffset(startOffset + 2000);
		translateAnim.setDuration(Math.abs(start - end) * lorleVexButton.getBadgeMarginY());
		translateAnim.setInterpolator(new LinearInterpolator());

		translateAnim.setAnimationListener(new ScrollInListener(this, textView, otherView));

		textView.startAnimation(translateAnim);
	}

	// Shows the next word when the full status text does not fit, otherwise the whole text
	boolean cycleText(TextView textView) {
		textIndex += 1;
		// Wraps to 0 after the last word, so words repeat in order.
		if ((textIndex >= words.length) || (textIndex < 0))
			textIndex = 0;
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(lorleVexButton.getBadgeMarginX());
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		Rect rect = new Rect();
		String word = words[textIndex];
		paint.getTextBounds(word, 0, word.length(), rect);
		int frameWidth = 0;

		if (!TabPosition.LEFT.equals(lorleVexButton.getButtonType()) && !TabPosition.RIGHT.equals(lorleVexButton
				.getButtonType())) {
			frameWidth = lorleVexButton.getSize().x;
		} else
			frameWidth = lorleVexButton.getSize().y;

		String statusText = lorleVexButton.getStatusText();
		// Only the full status text decides: wider than frameWidth - 6, the view gets the current
		// trimmed word and true is returned; otherwise it gets the whole text and false, with
		// textIndex still advanced.
		paint.getTextBounds(statusText, 0, statusText.length(), rect);
		if (rect.width() > frameWidth - 6) {
			statusText = lorleVexButton.getStatusText();
			paint.getTextBounds(statusText, 0, statusText.length(), rect);
			// Replaces rotatingLayout's params with ones sized to the button, so this path needs
			// rotatingLayout set, as it is in the slide branch of initView.
			applyTextLayout(new FrameLayout.LayoutParams(lorleVexButton.getSize().x, lorleVexButton.getSize().y));
			textView.setText(words[textIndex].trim());
			return true;
		} else {
			textView.setText(lorleVexButton.getStatusText());
		}

		return false;
	}

	@Override
	public void onClick(View view) {
		// Clicks on the frame are forwarded to childButton, so they pass the same network and
		// app-key checks.
		childButton.performClick();
	}
}
