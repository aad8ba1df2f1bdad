/*
 * Contract for generated init hooks, which LifecycleApi.init creates by reflection, orders by
 * getPriority and calls with the context.
 */
package com.velnovio.lifecycle.api;

import android.content.Context;

/**
 * A generated init hook of one module. Hooks run in priority order, highest first.
 */
public interface AppInitProxy {
    int getPriority();

    void init(Context context);
}
