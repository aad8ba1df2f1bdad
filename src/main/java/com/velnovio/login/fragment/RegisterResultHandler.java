package com.velnovio.login.fragment;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Forwards a ResultBuilder to LoginViewModel.onRegisterResult. Any other argument type fails the
 * cast with ClassCastException.
 */
public final class RegisterResultHandler implements Function1 {
    public final LoginViewModel loginViewModel;

    public RegisterResultHandler(LoginViewModel loginViewModel) {
        this.loginViewModel = loginViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        this.loginViewModel.onRegisterResult((ResultBuilder) obj);
        return null;
    }
}
