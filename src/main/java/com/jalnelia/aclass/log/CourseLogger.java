package com.jalnelia.aclass.log;

/**
 * The log of the course in progress. No course log is open unless one was started, so
 * getInstance() may give null.
 */
public class CourseLogger {
    private static CourseLogger instance;

    public static CourseLogger getInstance() {
        return instance;
    }

    /**
     * Writes out what is buffered.
     */
    public void flush() {
    }
}
