package com.jalnelia.aclass;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin callback forwarding a ResultBuilder to onDeviceConfigRequest; cast fails on other types.
 */
public final class DeviceConfigRequestCallback implements Function1 {
    public final CourseSession session;

    public DeviceConfigRequestCallback(CourseSession session) {
        this.session = session;
    }

    @Override
    public final Object invoke(Object builder) {
        session.onDeviceConfigRequest((ResultBuilder) builder);
        return null;
    }
}
