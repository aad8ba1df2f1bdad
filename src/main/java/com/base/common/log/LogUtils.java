/*
 * Logs through android.util.Log. debug and info check the static enableLog flag on each call, and
 * the flag is false by default; warn and error always write.
 */
package com.base.common.log;

import android.util.Log;

/**
 * Leveled logging to logcat. Debug and info lines are written only while enableLog is set.
 */
public class LogUtils {

    /**
     * Public and mutable, so any code can switch debug and info logging on at runtime.
     */
    public static boolean enableLog = false;

    public static void debug(String tag, String msg) {
        if (enableLog) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enableLog) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
