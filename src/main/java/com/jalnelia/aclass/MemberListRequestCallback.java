package com.jalnelia.aclass;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin callback forwarding a ResultBuilder to onMemberListRequest; cast fails on other types.
 */
public final class MemberListRequestCallback implements Function1 {
    public final CourseSession session;

    public MemberListRequestCallback(CourseSession session) {
        this.session = session;
    }

    @Override
    public final Object invoke(Object builder) {
        session.onMemberListRequest((ResultBuilder) builder);
        return null;
    }
}
