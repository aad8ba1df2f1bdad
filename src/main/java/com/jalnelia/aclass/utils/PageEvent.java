package com.jalnelia.aclass.utils;

/**
 * Posted when a screen comes to the front.
 */
public class PageEvent {
    public static final int COURSE_PAGE = 2;

    public PageEvent(int page) {
    }
}
