/*
 * Adapts SmsLoginActivity.bindResult to Kotlin's Function1: invoke casts its argument to
 * ResultBuilder, passes it on and returns null. Any other argument type throws ClassCastException.
 */
package com.velnovio.login.activity;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

public final class ResultBuilderCallback implements Function1 {
    public final SmsLoginActivity activity;

    public ResultBuilderCallback(SmsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        this.activity.bindResult((ResultBuilder) obj);
        return null;
    }
}
