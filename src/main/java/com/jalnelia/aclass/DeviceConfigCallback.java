package com.jalnelia.aclass;

import com.velnovio.data_module.enitiy.DeviceConfig;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin callback forwarding a DeviceConfig to onDeviceConfigResult; cast fails on other types.
 */
public final class DeviceConfigCallback implements Function1 {
    public final CourseSession session;

    public DeviceConfigCallback(CourseSession session) {
        this.session = session;
    }

    @Override
    public final Object invoke(Object config) {
        session.onDeviceConfigResult((DeviceConfig) config);
        return null;
    }
}
