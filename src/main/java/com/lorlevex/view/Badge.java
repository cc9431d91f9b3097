package com.lorlevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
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

	public Badge(Context ctx, LorleVexButton paramFloatingButton) {
		super(ctx);
		this.button = paramFloatingButton;
		// Starts hidden; updateVisibility decides whether it shows.
		setVisibility(View.GONE);
		context = ctx;
	}

	// Inflated from a layout, the badge gets its own button, built from the same attributes.
	public Badge(Context ctx, AttributeSet paramAttributeSet) {
		super(ctx, paramAttributeSet);
		button = new LorleVexButton(ctx, paramAttributeSet);
		context = ctx;
	}

	public Badge(Context ctx, AttributeSet paramAttributeSet, int paramInt) {
		super(ctx, paramAttributeSet, paramInt);
		button = new LorleVexButton(ctx, paramAttributeSet);
		context = ctx;
	}

	@Override
	public final void updateVisibility() {
		super.updateVisibility();
		// The badge shows only when it is enabled and the orientation is positive. Otherwise the
		// button is shrunk back to its plain size.
		if (visible && LorleVex.getInstance(context).getOrientation() > 0) {
			ViewGroup.LayoutParams localLayoutParams = button.getLayoutParams();
			if (localLayoutParams != null) {
				// Edge positions grow only one axis: "left" and "right" keep the height, and "top"
				// and "bottom" keep the width. Real corners grow both.
				if (!corner.equals("left") && !corner.equals("right"))
					localLayoutParams.height = (radius + button.getSize().y);
				if (!corner.equals("top") && !corner.equals("bottom"))
					localLayoutParams.width = (radius + button.getSize().x);
				button.setLayoutParams(localLayoutParams);
			}
			setVisibility(View.VISIBLE);
		} else {
			ViewGroup.LayoutParams localLayoutParams = button.getLayoutParams();
			if (localLayoutParams != null) {
				localLayoutParams.height = button.getSize().y;
				localLayoutParams.width = button.getSize().x;
				button.setLayoutParams(localLayoutParams);
			}
			setVisibility(View.GONE);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		// The cast requires a FrameLayout parent.
		FrameLayout.LayoutParams localLayoutParams = (FrameLayout.LayoutParams) getLayoutParams();
		// These are Gravity bit sums: 51 TOP|LEFT, 53 TOP|RIGHT, 83 BOTTOM|LEFT, 85 BOTTOM|RIGHT,
		// 49 TOP|CENTER_HORIZONTAL, 21 CENTER_VERTICAL|RIGHT, 81 BOTTOM|CENTER_HORIZONTAL, 19
		// CENTER_VERTICAL|LEFT. An unknown corner leaves the gravity unchanged.
		if (corner.equals("left_top"))
			localLayoutParams.gravity = 51;
		else if (corner.equals("right_top"))
			localLayoutParams.gravity = 53;
		else if (corner.equals("left_bottom"))
			localLayoutParams.gravity = 83;
		else if (corner.equals("right_bottom"))
			localLayoutParams.gravity = 85;
		else if (corner.equals("top"))
			localLayoutParams.gravity = 49;
		else if (corner.equals("right"))
			localLayoutParams.gravity = 21;
		else if (corner.equals("bottom"))
			localLayoutParams.gravity = 81;
		else if (corner.equals("left"))
			localLayoutParams.gravity = 19;
		super.onDraw(canvas);
	}

	public final void setBadgeCorner(String paramString) {
		this.corner = paramString;
	}

	public final void setBadgeVisible(boolean paramBoolean) {
		this.visible = paramBoolean;
	}
}
