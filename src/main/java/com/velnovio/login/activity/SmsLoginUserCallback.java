/*
 * Adapts SmsLoginActivity.onLoginResult to Kotlin's Function1: invoke casts its argument to
 * UserInfo, passes it on and returns null. Any other argument type throws ClassCastException.
 */
package com.velnovio.login.activity;

import com.velnovio.data_module.enitiy.UserInfo;

import kotlin.jvm.functions.Function1;

public final class SmsLoginUserCallback implements Function1 {
    public final SmsLoginActivity activity;

    public SmsLoginUserCallback(SmsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        this.activity.onLoginResult((UserInfo) obj);
        return null;
    }
}
