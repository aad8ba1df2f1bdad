package com.velnovio.login.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Adapts SmsLoginFragment.onLoginResult to a Kotlin Function1. A non-ResultBuilder argument throws
 * ClassCastException at the cast.
 */
public final class LoginResultHandler implements Function1 {
    public final SmsLoginFragment loginFragment;

    public LoginResultHandler(SmsLoginFragment loginFragment) {
        this.loginFragment = loginFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        this.loginFragment.onLoginResult((ResultBuilder) obj);
        return null;
    }
}
