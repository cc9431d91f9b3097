/*
 * Paints a shape filled with a vertical gradient and outlined in a second color. Each onDraw
 * resizes the shape to the canvas clip bounds and fills it with fillPaint. It then maps the canvas
 * onto a rectangle inset by half the stroke width and draws the same shape again with strokePaint,
 * so the outline stays inside the bounds.
 */
package com.lorlevex.view;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.lorlevex.util.LorleVexUtils;

public final class GradientStrokeDrawable extends ShapeDrawable {
    private final Paint fillPaint;
    private final Paint strokePaint;
    private int strokeWidth;
    private int color;

    public GradientStrokeDrawable(Shape shape, int color, int tabsStrokeColor) {
        super(shape);
        this.color = color;
        this.strokeWidth = 2;
        // Both paints start as copies of the drawable's own paint. Drawing never uses the paint
        // passed to onDraw.
        this.fillPaint = new Paint(this.getPaint());
        this.fillPaint.setColor(color);
        // This is copied before any shader is set, so it differs from fillPaint only in style,
        // width and color.
        this.strokePaint = new Paint(this.fillPaint);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setColor(tabsStrokeColor);
    }

    @Override
    protected final void onDraw(final Shape shape, final Canvas canvas,
            final Paint paint) {
        // The gradient is rebuilt on each draw because it spans the drawn height, to which the
        // shape is resized below. MIRROR repeats it reversed beyond that height.
        final LinearGradient gradient = new LinearGradient(0.0F,
                0.0F, 0.0F, canvas.getClipBounds().bottom,
                this.color, LorleVexUtils.darkenColor(color), Shader.TileMode.MIRROR);
        this.fillPaint.setShader(gradient);
        shape.resize(canvas.getClipBounds().right,
                canvas.getClipBounds().bottom);
        shape.draw(canvas, this.fillPaint);
        final Matrix matrix = new Matrix();
        // With strokeWidth 2 the inset is 1. For 100 by 40 clip bounds the shape is mapped to
        // 1..99 by 1..39, so the outer half of the centered stroke still lands inside.
        matrix.setRectToRect(
                new RectF(0.0F, 0.0F,
                        canvas.getClipBounds().right,
                        canvas.getClipBounds().bottom),
                new RectF(this.strokeWidth / 2,
                        this.strokeWidth / 2,
                        canvas.getClipBounds().right - this.strokeWidth / 2,
                        canvas.getClipBounds().bottom - this.strokeWidth / 2),
                Matrix.ScaleToFit.FILL);
        canvas.concat(matrix);
        shape.draw(canvas, this.strokePaint);
    }
}
