/*
 * Read-only payload of the course-list refresh push, filled by deserialization; a push that omits
 * the fields reads as type 0 with autoRefresh false.
 */
package com.velnovio.data_module.enitiy;

/**
 * Push 165: the course lists changed. type 0 the ongoing courses, 1 the finished ones, 2 both;
 * autoRefresh tells whether to reload at once or only to tell the user.
 */
public class CourseRefreshPushMode {
    private int type;
    private boolean autoRefresh;

    public int getType() {
        return type;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }
}
