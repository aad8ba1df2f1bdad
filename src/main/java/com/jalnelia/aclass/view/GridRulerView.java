/*
 * Debug overlay that draws a 100 px grid over its area: horizontal lines labelled with content Y
 * (screen Y plus originY), vertical lines labelled with screen X, and the coordinates of the last
 * touch. Drawing and touch capture happen only while the static debugEnabled flag and
 * AppServices.isDebug() are both true. setOrigin shifts the Y labels and requests a redraw.
 */
package com.jalnelia.aclass.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velnovio.base.utils.DensityUtils;
import com.velnovio.proxy.AppServices;

/**
 * 一个点表示一个像素点
 * 可以显示每个手势点的坐标
 */
public class GridRulerView extends View {

    private int originX;
    private int originY;

    Paint paint = new Paint();
    int gridSize = 100;
    int labelX = 10;
    int labelY = 10;

    private float touchX = 0;
    private float touchY = 0;

    /**
     * Static, so one switch turns the overlay on or off for every instance.
     */
    public static boolean debugEnabled = false;

    public GridRulerView(Context context) {
        this(context, null);
    }

    public GridRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setColor(Color.RED);
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!debugEnabled) {
            return;
        }

        if(!AppServices.isDebug()) {
            return;
        }

        paint.setColor(Color.RED);
        int gapCount = getHeight() / gridSize;
        // Example: originY 250 gives sy 50 and startY 300, so the first line sits at y 50 labelled
        // 300 and the next at 150 labelled 400.
        int sy = gridSize - originY % gridSize;
        int startY = originY + sy;

        canvas.drawText("" + originY, 0, labelY, paint);
        for (int i = 0; i <= gapCount; i++) {
            float y = gridSize * i + sy;
            canvas.drawLine(0, y, getWidth(), y, paint);

            paint.setTextSize(12);
            canvas.drawText("" + (gridSize*i + startY), 0, y, paint);
        }

        gapCount = getWidth() / gridSize;
        // Starts at 1 and stops before gapCount, so a 550 px wide view gets lines at 100 to 400.
        for (int i = 1; i < gapCount; ++i) {
            int startX = i * gridSize;
            canvas.drawLine(startX, 0, startX, getHeight(), paint);
            canvas.drawText("" + startX, startX, labelY, paint);
        }

        paint.setColor(Color.BLACK);
        float textSize = DensityUtils.dp2px(getContext(), 10);
        paint.setTextSize(textSize);
        canvas.drawText("(" + (int)touchX + "," + ((int)touchY + originY) + ")", getWidth()-100, labelY + 20, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!debugEnabled) {
            return super.onTouchEvent(event);
        }

        if(!AppServices.isDebug()) {
            return super.onTouchEvent(event);
        }

        touchX = event.getX();
        touchY = event.getY();

        postInvalidate();

        // Touches are only recorded and never consumed here; the result comes from super.
        return super.onTouchEvent(event);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public void setScrollY(int value) {
        super.setScrollY(value);
    }
}
