/*
 * A singleton that looks up the current CourseSession again on every call, so it never holds on to
 * an old session.
 */
package com.base;

import com.jalnelia.aclass.CourseSession;
import com.velnovio.data_module.enitiy.CourseMember;

import java.util.HashMap;
import java.util.Map;

/**
 * The running classroom as the views see it: its members, whether it is a group course, and its
 * teacher. Without a session there are no members, no groups and no teacher (0).
 */
public class AppContext {
    private static final AppContext instance = new AppContext();

    public static AppContext getInstance() {
        return instance;
    }

    public Map<Integer, CourseMember> getMembers() {
        CourseSession session = CourseSession.getInstance();
        // Without a session each call returns a new empty map, so writing to it changes nothing
        // shared.
        return session == null ? new HashMap<>() : session.getMembersMap();
    }

    public boolean isGroupEnabled() {
        CourseSession session = CourseSession.getInstance();
        // Group mode needs both a session and a connected course.
        return session != null && session.getConnectCourse() != null
                && session.getConnectCourse().getCourseInfo().isGroupCourse();
    }

    public int getTeacherUid() {
        CourseSession session = CourseSession.getInstance();
        return session == null ? 0 : session.getTeacherUid();
    }
}
