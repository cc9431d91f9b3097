package it.qualador.five5colors.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import it.qualador.five5colors.R;

/**
 * A TextView with an outline (strokeWidth, strokeColor, strokeJoinStyle, strokeMiter), an outer
 * shadow and a typeface from assets, all set from XML (styleable MagicTextView).
 */
public class MagicTextView extends TextView {

	private float strokeWidth;
	private int strokeColor;
	private Paint.Join strokeJoin = Paint.Join.MITER;
	private float strokeMiter;
	private boolean disegnaBordo;

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MagicTextView);
		String font = a.getString(R.styleable.MagicTextView_typeface);
		if (font != null) {
			try {
				setTypeface(Typeface.createFromAsset(context.getAssets(), font));
			} catch (RuntimeException e) {
			}
		}
		if (a.hasValue(R.styleable.MagicTextView_outerShadowColor)) {
			setShadowLayer(a.getFloat(R.styleable.MagicTextView_outerShadowRadius, 1),
					a.getFloat(R.styleable.MagicTextView_outerShadowDx, 0),
					a.getFloat(R.styleable.MagicTextView_outerShadowDy, 0),
					a.getColor(R.styleable.MagicTextView_outerShadowColor, 0xff000000));
		}
		strokeWidth = a.getFloat(R.styleable.MagicTextView_strokeWidth, 0);
		strokeColor = a.getColor(R.styleable.MagicTextView_strokeColor, 0xff000000);
		strokeMiter = a.getFloat(R.styleable.MagicTextView_strokeMiter, 10);
		strokeJoin = Paint.Join.values()[a.getInt(R.styleable.MagicTextView_strokeJoinStyle, 0)];
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (strokeWidth > 0 && !disegnaBordo) {
			int colore = getCurrentTextColor();
			Paint p = getPaint();
			disegnaBordo = true;
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(strokeWidth);
			p.setStrokeJoin(strokeJoin);
			p.setStrokeMiter(strokeMiter);
			setTextColor(strokeColor);
			super.onDraw(canvas);
			p.setStyle(Paint.Style.FILL);
			setTextColor(colore);
			disegnaBordo = false;
		}
		super.onDraw(canvas);
	}

	@Override
	public void invalidate() {
		// the colour changes of onDraw must not draw again
		if (!disegnaBordo)
			super.invalidate();
	}
}
