/*
 * Draws a count badge over a radio button's normal rendering: onDraw first lets the button draw
 * itself, then paints a filled circle and the centred count text. setBadgeCount and
 * setBadgeVisible only record state and invalidate; the badge appears only while the visibility
 * flag is set and the count is positive.
 */
package com.velnovio.proxy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A bottom tab with a red count badge at its top right. A count above 99 shows "99+"; a count of 0
 * or less hides the badge.
 */
public class BadgeRadioButton extends AppCompatRadioButton {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int badgeCount;
    private boolean badgeVisible = true;

    public BadgeRadioButton(Context context) {
        this(context, null);
    }

    public BadgeRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        badgePaint.setColor(Color.parseColor("#F5503C"));
        textPaint.setColor(Color.WHITE);
        // 10dp converted to pixels, for example 30px at density 3.
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        badgeVisible = count > 0;
        invalidate();
    }

    /**
     * Setting true still shows nothing for a zero count, because onDraw also checks the count.
     */
    public void setBadgeVisible(boolean visible) {
        badgeVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!badgeVisible || badgeCount <= 0) {
            return;
        }
        float radius = 8 * getResources().getDisplayMetrics().density;
        // At density 3 the radius is 24px, so on a 200px-wide button the centre sits at x 148,
        // right of the middle.
        float cx = getWidth() / 2f + radius * 2;
        float cy = radius + getPaddingTop();
        canvas.drawCircle(cx, cy, radius, badgePaint);
        String text = badgeCount > 99 ? "99+" : String.valueOf(badgeCount);
        // ascent is negative, so subtracting half of descent plus ascent puts the text's vertical
        // middle on cy.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
