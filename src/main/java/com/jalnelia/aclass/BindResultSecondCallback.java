package com.jalnelia.aclass;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin callback forwarding a ResultBuilder to bindResultSecond; cast fails on other types.
 */
public final class BindResultSecondCallback implements Function1 {
    public final CourseSession session;

    public BindResultSecondCallback(CourseSession session) {
        this.session = session;
    }

    @Override
    public final Object invoke(Object p0) {
        session.bindResultSecond((ResultBuilder) p0);
        return null;
    }
}
