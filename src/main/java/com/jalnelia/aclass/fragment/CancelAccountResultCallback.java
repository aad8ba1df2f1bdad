/*
 * Kotlin Function1 adapter used when observing the unregister result: it casts each value to
 * ResultBuilder and passes it to onUnregisterResultReceived, returning null; any other type throws
 * ClassCastException.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class CancelAccountResultCallback implements Function1 {
    public final CancelAccountFragment fragment;

    public CancelAccountResultCallback(CancelAccountFragment cancelAccountFragment) {
        this.fragment = cancelAccountFragment;
    }

    @Override
    public final Object invoke(Object result) {
        fragment.onUnregisterResultReceived((ResultBuilder) result);
        return null;
    }
}
