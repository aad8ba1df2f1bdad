package com.jalnelia.aclass.utils;

import android.content.res.Resources;

/**
 * The screen's scale from design units (dp) to pixels.
 */
public class ScaleHelper {
    private static final ScaleHelper INSTANCE = new ScaleHelper();

    public static ScaleHelper getInstance() {
        return INSTANCE;
    }

    public float getScale() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
