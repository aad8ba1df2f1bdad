/*
 * Creates the generated proxies named in SERVICE_PROVIDERS and APP_INITS by reflection. load
 * builds each full class name, calls the no-argument constructor and casts the object to the
 * requested interface. getServiceProviders returns the providers; init sorts the hooks and runs
 * them. Both create fresh instances on every call.
 */
package com.velnovio.lifecycle.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the generated proxies in com.velnovio.lifecycle.apt.proxy. They are listed by name, as the
 * generator would list them; a proxy that is not in the build is logged and left out.
 */
public class LifecycleApi {

    private static final String TAG = "LifecycleApi";
    private static final String PROXY_PACKAGE = "com.velnovio.lifecycle.apt.proxy.";

    private static final String[] SERVICE_PROVIDERS = {
            "Pxx$$ServiceProvider2048902632$$Proxy",
            "Pxx$$ServiceProvider298025748$$Proxy",
            "Pxx$$ServiceProvider436174051$$Proxy",
    };

    private static final String[] APP_INITS = {
            "Pxx$$TorchAppInit$$Proxy",
    };

    public static Iterable<ServiceProviderProxy> getServiceProviders() {
        return load(SERVICE_PROVIDERS, ServiceProviderProxy.class);
    }

    /**
     * Runs every init hook once per call, highest priority first.
     */
    public static void init(Context context) {
        List<AppInitProxy> inits = load(APP_INITS, AppInitProxy.class);
        // Comparing b to a sorts in descending order: priorities 5 and 10 come out as 10, then 5.
        // The sort is stable, so equal priorities keep their order in APP_INITS.
        Collections.sort(inits, (a, b) -> Integer.compare(b.getPriority(), a.getPriority()));
        for (AppInitProxy init : inits) {
            init.init(context);
        }
    }

    private static <T> List<T> load(String[] names, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (String name : names) {
            try {
                // A class that exists but does not implement the type fails type.cast with
                // ClassCastException, which neither catch below handles.
                list.add(type.cast(Class.forName(PROXY_PACKAGE + name).getDeclaredConstructor().newInstance()));
            } catch (ClassNotFoundException e) {
                Log.e(TAG, name + " not found");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
        return list;
    }
}
