/*
 * Contract for the generated service providers returned by LifecycleApi.getServiceProviders; the
 * map's keys are raw Class objects.
 */
package com.velnovio.lifecycle.api;

import java.util.Map;

/**
 * A generated provider: the services of one module, keyed by the interface class callers look up.
 */
public interface ServiceProviderProxy {
    Map<Class, Object> getServices();
}
