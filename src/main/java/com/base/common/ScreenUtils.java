package com.base.common;

import android.content.res.Resources;

/**
 * Screen unit conversions with the system display density.
 */
public class ScreenUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
