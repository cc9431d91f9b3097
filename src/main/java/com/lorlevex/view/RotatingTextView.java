/*
 * onDraw lets TextView draw first, then draws the string itself with a separate paint. It resizes
 * the view through new FrameLayout layout params, swapping width and height for LEFT and RIGHT
 * tabs. It then translates and rotates the canvas so the string runs along the tab.
 */
package com.lorlevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlevex.slide.TabPosition;
import com.lorlevex.widget.LorleVexButton;

/**
 * Draws its label in white bold, rotated to match the button's tab side. onDraw reads button, so
 * the view takes a LorleVexButton; inflated from a layout, it builds one from the same attributes.
 */
public class RotatingTextView extends TextView {

    private LorleVexButton button;
    private ButtonChild buttonChild;

    public RotatingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        button = new LorleVexButton(context, attrs);
    }

    public RotatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new LorleVexButton(context, attrs);
    }

    public RotatingTextView(Context context) {
        super(context);
    }

    public RotatingTextView(final Context context, final LorleVexButton button,
            ButtonChild buttonChild) {
        super(context);
        this.buttonChild = buttonChild;
        this.button = button;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setTextColor(android.R.color.transparent);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setTextSize(button.getBadgeMarginX());
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        Rect bounds = new Rect();
        // The cast requires getText to return a String; any other CharSequence, such as a Spanned,
        // throws ClassCastException.
        String text = (String) getText();

        paint.getTextBounds(text, 0, text.length(), bounds);

        Point defSize = button.getDefaultSize();

        paint.setTextAlign(Paint.Align.CENTER);

        // A 60-pixel-wide text and a default height of 30 give 30 by 61 for LEFT or RIGHT, and 61
        // by 30 otherwise.
        if (TabPosition.LEFT.equals(button.getButtonType()) || TabPosition.RIGHT.equals(button.getButtonType())) {
            setLayoutParams(new FrameLayout.LayoutParams(
                    button.getDefaultSize().y, bounds.width() + 1));
        } else {
            setLayoutParams(new FrameLayout.LayoutParams(
                    bounds.width() + 1,
                    button.getDefaultSize().y));
        }

        // With CENTER alignment, xPos is the text's midpoint. Integer division runs before the
        // float conversion, so for bounds 61 by 20 and default height 30, xPos is 30 and yPos is
        // 15 + 10 - 5 = 20.
        float xPos = bounds.width() / 2;
        float yPos = defSize.y / 2 + bounds.height() / 2 - 5;

        // For LEFT, the origin moves to the right edge and rotates 90 degrees clockwise, so the
        // text runs downward. API 14 to 16 use 4 pixels less and 91 degrees.
        if (TabPosition.LEFT.equals(button.getButtonType())) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                canvas.translate(getWidth() - 3 - 1, 1);
                canvas.rotate(91);
            } else {
                canvas.translate(getWidth(), 1);
                canvas.rotate(90);
            }

        } else if (TabPosition.RIGHT.equals(button.getButtonType())) {
            // For RIGHT, the origin moves to the bottom and rotates counter-clockwise, so the text
            // runs upward. API 14 to 16 use -89 degrees.
            canvas.translate(0, getHeight() - 1);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                    || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                canvas.rotate(-89);
            } else {
                canvas.rotate(-90);
            }

        } else {
            canvas.translate(1, 0);
        }

        canvas.drawText(text, xPos, yPos, paint);

        canvas.translate(this.getCompoundPaddingLeft(), this.getExtendedPaddingTop());
        canvas.save();
        canvas.restore();
    }

}
