package com.velnovio.login.fragment;

import com.velnovio.login.view_model.SmsLoginViewModel;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Forwards a ResultBuilder to SmsLoginViewModel.onRegisterResult. Any other argument type fails the
 * cast with ClassCastException.
 */
public final class RegisterResultHandler implements Function1 {
    public final SmsLoginViewModel loginViewModel;

    public RegisterResultHandler(SmsLoginViewModel loginViewModel) {
        this.loginViewModel = loginViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        this.loginViewModel.onRegisterResult((ResultBuilder) obj);
        return null;
    }
}
