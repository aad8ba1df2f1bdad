/*
 * Holds one anonymous LogSink that forwards error, info and debug messages to logcat at the
 * matching level under the given tag; getLogSink returns that same instance on every call.
 */
package com;

import android.util.Log;

import com.velnovio.proxy.LogSink;

/**
 * The SDK side's application hooks; it supplies the LogSink registered by
 * Pxx$$ServiceProvider2048902632$$Proxy.
 */
public class SdkAppLike {

    private static final LogSink LOG_SINK = new LogSink() {
        @Override
        public void error(String tag, String message) {
            Log.e(tag, message);
        }

        @Override
        public void info(String tag, String message) {
            Log.i(tag, message);
        }

        @Override
        public void debug(String tag, String message) {
            Log.d(tag, message);
        }
    };

    public static LogSink getLogSink() {
        return LOG_SINK;
    }
}
