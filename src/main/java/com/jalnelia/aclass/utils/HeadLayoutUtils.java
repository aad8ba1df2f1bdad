package com.jalnelia.aclass.utils;

import android.graphics.Rect;

import com.velnovio.base.utils.DensityUtils;

/**
 * The classroom's landscape layout: a row of member heads across the top, eight 16:9 heads to the
 * screen width, and below it the largest 16:9 whiteboard that fits, centred. On 1920x1080 the
 * head row is 135 high and the board 1680x945.
 */
public class HeadLayoutUtils {
    private static final int HEADS_PER_ROW = 8;

    public static int getHeadStageHeight(int screenWidth, int screenHeight) {
        return screenWidth / HEADS_PER_ROW * 9 / 16;
    }

    public static Rect getWhiteboardRect(int screenWidth, int screenHeight) {
        int top = getHeadStageHeight(screenWidth, screenHeight);
        int width = Math.min(screenWidth, (screenHeight - top) * 16 / 9);
        int height = width * 9 / 16;
        int left = (screenWidth - width) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    public static int dp2px(int dp) {
        return DensityUtils.dp2px(dp);
    }
}
