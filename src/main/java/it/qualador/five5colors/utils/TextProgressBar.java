package it.qualador.five5colors.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import it.qualador.five5colors.R;

/**
 * A horizontal ProgressBar with a text drawn in its middle (styleable TextProgressBar: text,
 * textColor, textSize).
 */
public class TextProgressBar extends ProgressBar {

	private String testo;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextProgressBar);
		testo = a.getString(R.styleable.TextProgressBar_text);
		paint.setColor(a.getColor(R.styleable.TextProgressBar_textColor, 0xff000000));
		paint.setTextSize(a.getDimension(R.styleable.TextProgressBar_textSize, 12 * getResources().getDisplayMetrics().scaledDensity));
		a.recycle();
	}

	public void setText(String testo) {
		this.testo = testo;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (testo != null) {
			Rect r = new Rect();
			paint.getTextBounds(testo, 0, testo.length(), r);
			canvas.drawText(testo, (getWidth() - r.width()) / 2, (getHeight() + r.height()) / 2, paint);
		}
	}
}
