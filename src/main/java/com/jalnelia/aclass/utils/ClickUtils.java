package com.jalnelia.aclass.utils;

import android.os.SystemClock;

/**
 * Drops repeated clicks: a click counts only when 500 ms have passed since the last one that
 * counted. isValidClick keeps one clock for the whole app; an instance keeps its own (one a view).
 */
public class ClickUtils {
    private static final long MIN_INTERVAL_MS = 500;
    private static final ClickUtils app = new ClickUtils();
    private long lastClickTime = -MIN_INTERVAL_MS;

    public static boolean isValidClick() {
        return app.isValid();
    }

    public synchronized boolean isValid() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
