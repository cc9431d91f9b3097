/*
 * Click target over a LorleVexButton that also paints the tab: a rounded rectangle in the button's
 * colour with a black outline, sized to the button. A click checks network, app key and the shared
 * inbox state in that order, and only when all pass asks InboxLauncher to show the inbox with the
 * button's settings and the display rotation.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.lorlevex.AdState;
import com.lorlevex.ErrorLogger;
import com.lorlevex.InboxManager;
import com.lorlevex.helpers.InboxLauncher;
import com.lorlevex.slide.TabPosition;
import com.lorlevex.util.LorleVexUtils;
import com.lorlevex.widget.LorleVexButton;

/**
 * Transparent clickable layer over a LorleVexButton that opens the inbox through InboxLauncher.
 */
public final class ButtonChild extends Button implements View.OnClickListener {

	private Context context;
	private LorleVexButton lorleVexButton;

	// Inflated from a layout, the view gets its own button, built from the same attributes.
	public ButtonChild(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context = ctx;
		lorleVexButton = new LorleVexButton(ctx, attrs);
		initButton();
		setOnClickListener(this);
	}

	public ButtonChild(Context ctx, LorleVexButton btn) {
		super(ctx);
		context = ctx;
		lorleVexButton = btn;
		setOnClickListener(this);
		initButton();
	}

	public ButtonChild(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
		context = ctx;
		lorleVexButton = new LorleVexButton(ctx, attrs);
		initButton();
		setOnClickListener(this);
	}

	private void initButton() {
		setBackgroundColor(Color.TRANSPARENT);
		// Each construction resets InboxManager's shared state to ENABLED, the state onClick needs
		// before it launches.
		InboxManager.setState(AdState.ENABLED);
	}

	@Override
	public final void onClick(View view) {
		// With no network, this view and its button are removed from layout and the click ends.
		if (!LorleVexUtils.isNetworkAvailable(getContext())) {
			setVisibility(View.GONE);
			lorleVexButton.setVisibility(View.GONE);
			InboxManager.setState(AdState.ENABLED);
			return;
		}

		// A missing or empty app key stops the click with a logged error and a toast, unless the
		// button is in test mode.
		if (LorleVexButton.getAppKey() == null || "".equals(LorleVexButton.getAppKey())) {
			if (!lorleVexButton.isTestMode()) {
				String errorMessage = "app_key attribute is required";

				new ErrorLogger(errorMessage);

				Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Any other state in InboxManager makes the click do nothing.
		if (AdState.ENABLED.equals(InboxManager.getAdState())) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			// The display rotation, a value from 0 to 3, is passed on to the launcher.
			int rotation = wm.getDefaultDisplay().getOrientation();
			InboxLauncher.obtain(getContext(), lorleVexButton, lorleVexButton.isTestMode(),
					lorleVexButton.getHeaderColor(), lorleVexButton.getButtonType(), rotation).show();
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		setPadding(0, 0, 0, 0);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setColor(Color.parseColor(this.lorleVexButton.getButtonColor()));
		Point size = lorleVexButton.getSize();
		// The layout params are overwritten with the button size on every draw.
		getLayoutParams().height = size.y;
		getLayoutParams().width = size.x;

		int height = getLayoutParams().height;
		int width = getLayoutParams().width;

		RectF rect;

		// On the side named by the button type the rectangle overshoots by 10 px, so that side's
		// rounded corners and outline are drawn outside the view; for example TOP on 100x40 gives
		// (0,-10)-(100,40).
		if (TabPosition.TOP.equals(lorleVexButton.getButtonType())) {
			rect = new RectF(0.0F, -10F, width, height);
		} else if (TabPosition.BOTTOM.equals(lorleVexButton.getButtonType())) {
			rect = new RectF(0.0F, 0.0F, width, height + 10F);
		} else if (TabPosition.RIGHT.equals(lorleVexButton.getButtonType())) {
			rect = new RectF(0.0F, 0.0F, width + 10F, height);
		} else if (TabPosition.LEFT.equals(lorleVexButton.getButtonType())) {
			rect = new RectF(-10F, 0.0F, width, height);
		} else {
			rect = new RectF(0.0F, 0.0F, width, height);
		}

		// A 1 px inset keeps most of the 3 px stroke, centred on the edge, inside the view on the
		// other sides.
		RectF insetRect = new RectF(1.0F + rect.left, 1.0F + rect.top, rect.right - 1.0F,
				rect.bottom - 1.0F);

		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(insetRect, 10.0F, 10.0F, paint);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3.0F);
		canvas.drawRoundRect(insetRect, 10.0F, 10.0F, paint);
		canvas.save();
		if (getLayout() != null) {
			getLayout().draw(canvas);
		}
		canvas.restore();
	}
}
