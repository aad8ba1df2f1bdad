/*
 * Five abstract methods carry all output; every short or alternative name is a default that
 * forwards to one of them, so an implementation overrides only the five.
 */
package com.velnovio.proxy;

/**
 * The app's logger (getLogger). Callers use the short names; they map onto the
 * implemented levels.
 */
public interface Logger {
    void logDebug(String tag, String message);

    void logError(String tag, String message);

    void logInfo(String tag, String message);

    void logDebugAll(String tag, String message);

    void logInfoAll(String tag, String message);

    default void d(String tag, String message) {
        logDebug(tag, message);
    }

    default void e(String tag, String message) {
        logError(tag, message);
    }

    default void i(String tag, String message) {
        logInfo(tag, message);
    }

    default void debug(String tag, String message) {
        logDebug(tag, message);
    }

    default void info(String tag, String message) {
        logInfo(tag, message);
    }

    /**
     * verbose has no level of its own and logs at debug.
     */
    default void verbose(String tag, String message) {
        logDebug(tag, message);
    }

    /**
     * warn has no level of its own and logs at info, the same as i and info.
     */
    default void warn(String tag, String message) {
        logInfo(tag, message);
    }

    // Also sent to the log service.
    default void report(String tag, String message) {
        logInfoAll(tag, message);
    }
}
