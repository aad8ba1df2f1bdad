package com.jalnelia.aclass.utils;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a click counts only when 500 ms have passed since the last one that
 * counted.
 */
public class ClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static long lastClickTime = -MIN_INTERVAL_MS;

    public static synchronized boolean isValidClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
