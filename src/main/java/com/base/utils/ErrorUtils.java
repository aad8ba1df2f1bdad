/*
 * Turns a throwable's stack trace, including its causes as printStackTrace prints them, into a
 * string.
 */
package com.base.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text of a throwable for the logs.
 */
public class ErrorUtils {
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            // Null yields an empty string.
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
