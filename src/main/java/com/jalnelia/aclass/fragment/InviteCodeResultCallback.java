package com.jalnelia.aclass.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class InviteCodeResultCallback implements Function1 {
    public final InviteCodeFragment function;

    public InviteCodeResultCallback(InviteCodeFragment inviteCodeFragment) {
        this.function = inviteCodeFragment;
    }

    @Override
    public final Object invoke(Object obj0) {
        function.bindResult((ResultBuilder) obj0);
        return null;
    }
}
