package com.jalnelia.aclass;

import com.velnovio.data_module.enitiy.CourseMemberList;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin callback forwarding a CourseMemberList to onMemberListResult; cast fails on other types.
 */
public final class CourseMemberCallback implements Function1 {
    public final CourseSession session;

    public CourseMemberCallback(CourseSession session) {
        this.session = session;
    }

    @Override
    public final Object invoke(Object list) {
        session.onMemberListResult((CourseMemberList) list);
        return null;
    }
}
