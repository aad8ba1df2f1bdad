/*
 * report hands the throwable to ExceptionUtils.log, which writes it to logcat as a warning.
 */
package com.base.utils;

/**
 * Records errors that are handled elsewhere but worth keeping in the log.
 */
public class ErrorReporter {

    public static void report(Throwable throwable) {
        ExceptionUtils.log(throwable);
    }
}
