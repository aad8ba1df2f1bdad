package com.jalnelia.aclass.utils;

import android.content.res.Resources;

/**
 * The display's metrics.
 */
public class ScreenConfig {
    private static final ScreenConfig INSTANCE = new ScreenConfig();

    public static ScreenConfig getInstance() {
        return INSTANCE;
    }

    public float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
