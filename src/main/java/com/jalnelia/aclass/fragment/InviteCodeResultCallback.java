/*
 * Kotlin Function1 adapter that casts its argument to ResultBuilder and passes it to
 * InviteCodeFragment.bindResult, always returning null; other types throw ClassCastException.
 */
package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class InviteCodeResultCallback implements Function1 {
    public final InviteCodeFragment fragment;

    public InviteCodeResultCallback(InviteCodeFragment inviteCodeFragment) {
        this.fragment = inviteCodeFragment;
    }

    @Override
    public final Object invoke(Object result) {
        fragment.bindResult((ResultBuilder) result);
        return null;
    }
}
