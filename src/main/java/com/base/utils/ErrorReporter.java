package com.base.utils;

import android.util.Log;

/**
 * Records errors that are handled elsewhere but worth keeping in the log.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Throwable throwable) {
        Log.e(TAG, "reported", throwable);
    }
}
