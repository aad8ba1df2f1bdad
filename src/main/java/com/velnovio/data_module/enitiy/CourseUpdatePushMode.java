/*
 * Read-only payload of the single-course update push; a missing type reads as 0, and a missing
 * data stays null.
 */
package com.velnovio.data_module.enitiy;

/**
 * Push 164: one course changed. type 0 in the ongoing list, 1 in the finished list, 2 in both.
 */
public class CourseUpdatePushMode {
    private int type;
    private CourseInfo data;

    public int getType() {
        return type;
    }

    public CourseInfo getData() {
        return data;
    }
}
