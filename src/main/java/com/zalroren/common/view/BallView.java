/*
 * Animates text across the view by moving it on every onDraw and scheduling the next draw 50 ms
 * later while visible, so drawing itself is the animation loop.
 */
package com.zalroren.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The replay watermark: the viewer's name drawn faintly, drifting across the view and bouncing
 * off its edges.
 */
public class BallView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String showText = "";
    private float x;
    private float y;
    private float dx = 2;
    private float dy = 2;

    public BallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(60, 128, 128, 128));
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setShowText(String text) {
        showText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textWidth = paint.measureText(showText);
        // Two pixels per frame on each axis, about 40 pixels a second at 50 ms per frame.
        x += dx;
        y += dy;
        if (x < 0 || x + textWidth > getWidth()) {
            dx = -dx;
            // Reverse and clamp: with width 300 and text width 100, x 201 overshoots, so dx
            // becomes -2 and x becomes 200.
            x = Math.max(0, Math.min(x, getWidth() - textWidth));
        }
        // y is the text baseline, so the upper limit is one text size, which keeps the glyphs
        // inside the view.
        if (y < paint.getTextSize() || y > getHeight()) {
            dy = -dy;
            y = Math.max(paint.getTextSize(), Math.min(y, getHeight()));
        }
        canvas.drawText(showText, x, y, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(50);
        }
    }
}
