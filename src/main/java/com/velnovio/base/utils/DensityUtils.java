/*
 * Converts dp to whole pixels by density, rounding half up: 10dp at density 2.75 gives 27.5 + 0.5,
 * truncated to 28 px.
 */
package com.velnovio.base.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to pixels, with a context's density or the system's.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
