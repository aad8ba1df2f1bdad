package com.jalnelia.aclass.utils;

/**
 * The screen's scale from design units (dp) to pixels: the display density.
 */
public class ScaleHelper {
    private static final ScaleHelper INSTANCE = new ScaleHelper();

    public static ScaleHelper getInstance() {
        return INSTANCE;
    }

    public float getScale() {
        return ScreenConfig.getInstance().getDensity();
    }
}
