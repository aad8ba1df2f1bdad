package com.jalnelia.aclass.fragment;

import kotlin.jvm.functions.Function1;

/**
 * Kotlin Function1 adapter for the unregister success value. The object is passed through uncast,
 * and null is returned.
 */
public final class CancelAccountObjectCallback implements Function1 {
    public final CancelAccountFragment function;

    public CancelAccountObjectCallback(CancelAccountFragment cancelAccountFragment) {
        this.function = cancelAccountFragment;
    }

    @Override
    public final Object invoke(Object obj0) {
        function.onUnregisterEvent(obj0);
        return null;
    }
}
