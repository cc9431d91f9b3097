/*
 * Fills its whole area with a vertical gradient from the header colour at the top to a darker
 * shade at the bottom, and draws nothing while no header colour has been set.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lorlevex.util.LorleVexUtils;

public class BottomView extends View {

	private String headerColor;

	public BottomView(Context ctx) {
		super(ctx);
	}

	public BottomView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public BottomView(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		RectF rect = new RectF(0.0F, 0.0F, getWidth(), getHeight());
		if (headerColor != null) {
			// Color.parseColor throws on a string it cannot read, so headerColor must be a colour
			// such as "#3366CC"; the bottom shade comes from darkenColor.
			paint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, getHeight(), Color.parseColor(this.headerColor),
					LorleVexUtils.darkenColor(Color.parseColor(this.headerColor)), Shader.TileMode.MIRROR));
			canvas.drawRect(rect, paint);
		}
		canvas.save();
		canvas.restore();
	}

	public void setHeaderColor(String headerColor) {
		this.headerColor = headerColor;
	}
}
