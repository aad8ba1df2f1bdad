/*
 * Builds a one-entry service map that binds the LogSink class to whatever SdkAppLike.getLogSink
 * returns at the time of each call.
 */
package com.velnovio.lifecycle.apt.proxy;

import com.SdkAppLike;
import com.velnovio.lifecycle.api.ServiceProviderProxy;
import com.velnovio.proxy.LogSink;

import java.util.HashMap;
import java.util.Map;

public class Pxx$$ServiceProvider2048902632$$Proxy implements ServiceProviderProxy {

    /**
     * Kept as a field, so each call writes into and returns this same map.
     */
    Map<Class, Object> services = new HashMap<>();

    @Override
    public Map<Class, Object> getServices() {
        // 实现类
        services.put(LogSink.class, SdkAppLike.getLogSink());
        return services;
    }
}
