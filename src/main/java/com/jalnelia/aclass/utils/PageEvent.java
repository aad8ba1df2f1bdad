package com.jalnelia.aclass.utils;

/**
 * Posted when a screen comes to the front, naming which one.
 */
public class PageEvent {
    public static final int MAIN_PAGE = 1;
    public static final int COURSE_PAGE = 2;

    private final int page;

    public PageEvent(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }
}
