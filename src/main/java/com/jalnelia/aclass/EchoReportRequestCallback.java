package com.jalnelia.aclass;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin callback forwarding a ResultBuilder to onEchoRequest; any other type fails the cast.
 */
public final class EchoReportRequestCallback implements Function1 {
    public final CourseSession session;

    public EchoReportRequestCallback(CourseSession session) {
        this.session = session;
    }

    @Override
    public final Object invoke(Object builder) {
        session.onEchoRequest((ResultBuilder) builder);
        return null;
    }
}
