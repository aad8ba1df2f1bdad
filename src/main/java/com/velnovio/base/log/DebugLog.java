/*
 * Thin logcat wrappers: i and info write at info level, while log, print and g write at debug
 * level, all under the caller's tag.
 */
package com.velnovio.base.log;

import android.util.Log;

/**
 * Debug log lines (logcat).
 */
public class DebugLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void g(String tag, String msg) {
        Log.d(tag, msg);
    }
}
