/*
 * Draws text chosen by the caller, centred over a horizontal progress bar.
 */
package it.qualador.five5colors.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal ProgressBar with a text drawn in its middle.
 */
public class TextProgressBar extends ProgressBar {

	private String testo;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		// The size is 12 scaled pixels converted to pixels, so it follows the user's font-size
		// setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setText(String testo) {
		this.testo = testo;
		// postInvalidate instead of invalidate lets setText be called from any thread.
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (testo != null) {
			Rect r = new Rect();
			paint.getTextBounds(testo, 0, testo.length(), r);
			// x centres the measured text width; y is the baseline, e.g. height 40 and text height
			// 10 give baseline 25.
			canvas.drawText(testo, (getWidth() - r.width()) / 2, (getHeight() + r.height()) / 2, paint);
		}
	}
}
