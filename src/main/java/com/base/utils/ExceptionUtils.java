/*
 * Logs caught throwables at warning level under the tag ExceptionUtils.
 */
package com.base.utils;

import android.util.Log;

public class ExceptionUtils {

    /**
     * Logs a caught exception with its stack trace.
     */
    public static void log(Throwable throwable) {
        // Log.getStackTraceString returns an empty string for null.
        Log.w("ExceptionUtils", Log.getStackTraceString(throwable));
    }
}
