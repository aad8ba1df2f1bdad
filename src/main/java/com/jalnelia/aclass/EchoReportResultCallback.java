/*
 * Receives an echo report result as a Kotlin callback and hands it to the session without any
 * cast.
 */
package com.jalnelia.aclass;

import kotlin.jvm.functions.Function1;

public final class EchoReportResultCallback implements Function1 {
    public final CourseSession session;

    public EchoReportResultCallback(CourseSession session) {
        this.session = session;
    }

    @Override
    public final Object invoke(Object result) {
        session.onEchoResult(result);
        return null;
    }
}
