package com.velnovio.proxy;

/**
 * Sink with error, info and debug levels, each taking a tag and a message. The default e method
 * forwards to error.
 */
public interface LogSink {
    void error(String tag, String message);
    void info(String tag, String message);
    void debug(String tag, String message);

    // Callers use the short name.
    default void e(String tag, String message) {
        error(tag, message);
    }
}
