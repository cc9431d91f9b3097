/*
 * Places a badge around its button and keeps the button's layout size in step with whether the
 * badge shows. The owner sets the corner and the visible flag, then calls updateVisibility, which
 * resizes the button and shows or hides the badge; onDraw turns the corner into a gravity before
 * the base class draws.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlevex.LorleVex;
import com.lorlevex.widget.LorleVexBadge;
import com.lorlevex.widget.LorleVexButton;

/**
 * Badge that sits at one corner or edge of a LorleVexButton. While it is shown, the button's layout
 * grows by radius to make room for it.
 */
public final class Badge extends LorleVexBadge {

	private LorleVexButton button;
	private String corner = "left_top";
	private boolean visible = true;
	private Context context;

	/**
	 * Starts hidden; only updateVisibility makes it appear.
	 */
	public Badge(Context ctx, LorleVexButton button) {
		super(ctx);
		this.button = button;
		setVisibility(View.GONE);
		context = ctx;
	}

	// Inflated from a layout, the badge gets its own button, built from the same attributes.
	public Badge(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		button = new LorleVexButton(ctx, attrs);
		context = ctx;
	}

	public Badge(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		button = new LorleVexButton(ctx, attrs);
		context = ctx;
	}

	@Override
	public final void updateVisibility() {
		super.updateVisibility();
		// Shown only while the flag is set and LorleVex reports an orientation above 0. A left or
		// right badge widens the button, top or bottom makes it taller, and a corner does both;
		// for example a 100x40 button with radius 12 at "left_top" becomes 112x52.
		if (visible && LorleVex.getInstance(context).getOrientation() > 0) {
			ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
			if (layoutParams != null) {
				if (!corner.equals("left") && !corner.equals("right"))
					layoutParams.height = (radius + button.getSize().y);
				if (!corner.equals("top") && !corner.equals("bottom"))
					layoutParams.width = (radius + button.getSize().x);
				button.setLayoutParams(layoutParams);
			}
			setVisibility(View.VISIBLE);
		} else {
			// Hiding resets the button to exactly getSize(), undoing any earlier growth.
			ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.height = button.getSize().y;
				layoutParams.width = button.getSize().x;
				button.setLayoutParams(layoutParams);
			}
			setVisibility(View.GONE);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The cast requires FrameLayout params, so the badge must sit in a FrameLayout.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		// An unknown corner leaves the gravity unchanged.
		if (corner.equals("left_top"))
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		else if (corner.equals("right_top"))
			layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
		else if (corner.equals("left_bottom"))
			layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		else if (corner.equals("right_bottom"))
			layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		else if (corner.equals("top"))
			layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		else if (corner.equals("right"))
			layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		else if (corner.equals("bottom"))
			layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		else if (corner.equals("left"))
			layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		super.onDraw(canvas);
	}

	/**
	 * Stored only; the next updateVisibility and onDraw read it.
	 */
	public final void setBadgeCorner(String corner) {
		this.corner = corner;
	}

	public final void setBadgeVisible(boolean visible) {
		this.visible = visible;
	}
}
