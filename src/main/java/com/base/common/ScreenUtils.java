/*
 * Converts dp to pixels by delegating to DensityUtils.dp2px.
 */
package com.base.common;

import com.velnovio.base.utils.DensityUtils;

/**
 * Screen unit conversions with the system display density.
 */
public class ScreenUtils {

    public static int dpToPx(float dp) {
        return DensityUtils.dp2px(dp);
    }
}
