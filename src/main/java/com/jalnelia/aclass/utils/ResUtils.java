package com.jalnelia.aclass.utils;

import com.jalnelia.aclass.YKApplication;

/**
 * The app's resources without a context at hand.
 */
public class ResUtils {
    public static String getString(int resId) {
        return YKApplication.getInstance().getString(resId);
    }
}
