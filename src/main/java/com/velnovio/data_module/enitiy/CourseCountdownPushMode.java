/*
 * No SerializedName is used, so the field names double as payload keys. Remaining time is deadline
 * minus serverTime, independent of the device clock: 1300 minus 1000 leaves 300.
 */
package com.velnovio.data_module.enitiy;

/**
 * Push 163: a course's times, and the deadline a countdown runs to (all on the server's clock).
 */
public class CourseCountdownPushMode {
    private String courseId;
    private long serverTime;
    private long startTime;
    private long endTime;
    private long deadline;

    public String getCourseId() {
        return courseId;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDeadline() {
        return deadline;
    }
}
