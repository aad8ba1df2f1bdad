package com.velnovio.login.fragment;

import com.velnovio.login.view_model.SmsLoginViewModel;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Forwards a ResultBuilder to SmsLoginViewModel.onResult. The cast throws ClassCastException for
 * other types, but null passes through.
 */
public final class ResultHandler implements Function1 {
    public final SmsLoginViewModel loginViewModel;

    public ResultHandler(SmsLoginViewModel loginViewModel) {
        this.loginViewModel = loginViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        this.loginViewModel.onResult((ResultBuilder) obj);
        return null;
    }
}
