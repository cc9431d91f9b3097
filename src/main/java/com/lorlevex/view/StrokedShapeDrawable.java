/*
 * Paints a shape filled with one solid color and outlined in white. Each onDraw resizes the shape
 * to the canvas clip bounds and fills it. It then maps the canvas onto bounds inset by half the
 * 2-pixel stroke and draws the outline, which keeps the stroke inside.
 */
package com.lorlevex.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public final class StrokedShapeDrawable extends ShapeDrawable {
     private final Paint fillPaint;
     private final Paint strokePaint;
     private int strokeWidth = 2;

     public StrokedShapeDrawable(Shape shape, int color) {
        super(shape);
        // The fill paint copies the drawable's own paint. Drawing never uses the paint argument to
        // onDraw.
        this.fillPaint = new Paint(this.getPaint());
        this.fillPaint.setColor(color);
        this.strokePaint = new Paint(fillPaint);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(strokeWidth);
        this.strokePaint.setColor(Color.WHITE);
     }

     @Override
     protected final void onDraw(Shape shape, Canvas canvas, Paint paint) {
        // Resizing on every draw makes the shape follow the current clip bounds rather than a size
        // fixed earlier.
        shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);
        shape.draw(canvas, this.fillPaint);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(
            new RectF(0.0F, 0.0F, canvas.getClipBounds().right, canvas.getClipBounds().bottom),
            new RectF(
                strokeWidth / 2,
                strokeWidth / 2,
                canvas.getClipBounds().right - strokeWidth / 2,
                canvas.getClipBounds().bottom - strokeWidth / 2),
                Matrix.ScaleToFit.FILL
        );
        canvas.concat(matrix);
        shape.draw(canvas, this.strokePaint);

     }
}
