package com.base.common.web.listener;

/**
 * A screen that shows the class list's unread count as a badge (the main screen's class tab).
 */
public interface AngleMarkListener {
    void onAngleMarkChanged(int count);
}
