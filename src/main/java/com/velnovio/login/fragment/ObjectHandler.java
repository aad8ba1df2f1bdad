package com.velnovio.login.fragment;

import kotlin.jvm.functions.Function1;

/**
 * Passes the argument to LoginViewModel.onObject unchanged. There is no cast, so any type is
 * accepted.
 */
public final class ObjectHandler implements Function1 {
    public final LoginViewModel loginViewModel;

    public ObjectHandler(LoginViewModel loginViewModel) {
        this.loginViewModel = loginViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        this.loginViewModel.onObject(obj);
        return null;
    }
}
