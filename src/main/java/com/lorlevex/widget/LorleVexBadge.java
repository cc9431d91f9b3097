/*
 * Draws a circular counter showing the campaign count that LorleVex returns from getOrientation,
 * and shows itself only when that count is positive and the network is available. A
 * ReceiverRegistrar, given this view as its CampaignListener, is registered on attach and
 * unregistered on detach. initBadge picks the radius and text size once, by screen density. onDraw
 * sizes the view from those values, draws the circle and fits the number inside it, and refresh
 * hands the work to a new BadgeController.
 */
package com.lorlevex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.lorlevex.CampaignListener;
import com.lorlevex.LorleVex;
import com.lorlevex.helpers.BadgeController;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.util.ReceiverRegistrar;

/**
 * Implementation of badge view that shows a counter
 */
public class LorleVexBadge extends View implements CampaignListener {

	private Context context;
	private ReceiverRegistrar receiverRegistrar;
	private String badgeColor = "#d81921";
	protected int radius = 20;
	/**
	 * Starts from the density table and is lowered by onDraw's fitting loop; the lowered value
	 * stays for later draws.
	 */
	private int textSize = 0;
	private boolean enabled = true;
	public LorleVexBadge(Context context) {
		super(context);
		this.context = context;
		initBadge();
		// Hidden until a visibility check finds a positive count.
		setVisibility(View.GONE);
	}

	public LorleVexBadge(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initBadge();
		setVisibility(View.GONE);

	}

	public LorleVexBadge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initBadge();
		setVisibility(View.GONE);
	}

	/**
	 * Initialize badge view
	 */
	private void initBadge() {
		receiverRegistrar = new ReceiverRegistrar(this, this, getContext());
		int density = getContext().getResources().getDisplayMetrics().densityDpi;
		// For example, HIGH density gives radius 17 and text size 20, so onDraw makes the view 34
		// pixels wide and 37 high; LOW gives 0 for both.
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			radius = 0;
			textSize = 0;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			radius = 14;
			textSize = 16;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			radius = 17;
			textSize = 20;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			radius = 24;
			textSize = 30;
			break;
		default:
			radius = 17;
			textSize = 20;
			break;
		}
	}

	@Override
	public final void checkVisibility() {
		boolean isNetworkAvailable = LorleVexUtils.isNetworkAvailable(getContext());
		// Unlike updateVisibility, this also requires enabled and refreshes the counter before
		// showing it.
		if (isNetworkAvailable && enabled){
			if (LorleVex.getInstance(context).getOrientation() > 0) {
				refresh();
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}
		} else {
			setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the badge only when network is available and the counter is positive.
	 */
	public void updateVisibility() {
		if (LorleVexUtils.isNetworkAvailable(getContext()) && LorleVex.getInstance(context).getOrientation() > 0) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		receiverRegistrar.register();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		receiverRegistrar.unregister();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.setPadding(0, 0, 0, 0);
		// The three extra pixels of height leave room below the circle for the shadow, which is
		// drawn 2 pixels down.
		this.getLayoutParams().height = 2 * radius + 3;
		this.getLayoutParams().width = 2 * radius;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.parseColor(badgeColor));
		paint.setShadowLayer(2, 0, 2, Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(radius, radius, radius, paint);

		// The second fill lays a gradient, from the badge color down to a darker shade over the
		// view's height, on top of the first. The shadow is turned off so it is not drawn twice.
		// The white ring below is inset 1 pixel so its 2-pixel stroke stays inside the view.
		paint.setShader(new LinearGradient(0, 0, 0, this.getHeight(),
				Color.parseColor(badgeColor),
				LorleVexUtils.darkenColor(Color.parseColor(badgeColor)),
				Shader.TileMode.MIRROR));
		paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

		canvas.drawCircle(radius, radius, radius, paint);
		paint.setShader(null);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		canvas.drawCircle(radius, radius, radius - 1, paint);

		canvas.save();
		canvas.restore();

		Paint textPaint = new Paint();
		textPaint.setShadowLayer(3, 2, 2, Color.BLACK);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		textPaint.setColor(Color.WHITE);
		Rect bounds = new Rect();

		int campaignCount = LorleVex.getInstance(context).getOrientation();
		String text = "";
		if (campaignCount > 0) {
			text = campaignCount + "";
		} else {
			text = "";
		}

		if (text != null && !text.equals("")) {
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			// Shrinks the text one step at a time until its width fits within 2*radius -
			// textSize/2. With radius 17 and size 20 the limit starts at 24 pixels and grows as
			// the size drops. The loop stops at size 0 whatever the width.
			while (bounds.width() > ((2 * radius) - (textSize / 2))) {
				textSize--;
				textPaint.setTextSize(textSize);
				bounds = new Rect();
				textPaint.getTextBounds(text, 0, text.length(), bounds);
				if (textSize <= 0) 
					break;
			}
			textPaint.setTextAlign(Paint.Align.CENTER);
			float x = this.getLayoutParams().width / 2;
			int height = this.getLayoutParams().height;
			// Baseline for vertically centred text, computed in integer math: a height of 37 and
			// text 14 pixels high give (37 + 14 - 4) / 2 = 23.
			canvas.drawText(text, x, (height + bounds.height() - 4) / 2, textPaint);
		} else {
			// A count of zero or less hides the badge from within its own draw.
			this.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			refresh();
		}
	}

	/**
	 * Update state of LorleVex button counter badge
	 */
	public void refresh() {
		new BadgeController(context, this).refresh();
	}

}
