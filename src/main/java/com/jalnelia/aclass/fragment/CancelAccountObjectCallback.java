/*
 * Kotlin Function1 adapter for the unregister success path: it passes the result to
 * onUnregisterEvent and always returns null.
 */
package com.jalnelia.aclass.fragment;

import kotlin.jvm.functions.Function1;

public final class CancelAccountObjectCallback implements Function1 {
    public final CancelAccountFragment fragment;

    public CancelAccountObjectCallback(CancelAccountFragment cancelAccountFragment) {
        this.fragment = cancelAccountFragment;
    }

    @Override
    public final Object invoke(Object result) {
        fragment.onUnregisterEvent(result);
        return null;
    }
}
