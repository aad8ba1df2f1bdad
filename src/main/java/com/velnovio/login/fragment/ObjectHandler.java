package com.velnovio.login.fragment;

import com.velnovio.login.view_model.SmsLoginViewModel;

import kotlin.jvm.functions.Function1;

/**
 * Passes the argument to SmsLoginViewModel.onObject unchanged. There is no cast, so any type is
 * accepted.
 */
public final class ObjectHandler implements Function1 {
    public final SmsLoginViewModel loginViewModel;

    public ObjectHandler(SmsLoginViewModel loginViewModel) {
        this.loginViewModel = loginViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        this.loginViewModel.onObject(obj);
        return null;
    }
}
