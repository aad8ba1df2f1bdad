/*
 * Adapts SmsLoginViewModel.onTokenLoginResult to Kotlin's Function1, so Java code can hand it to
 * UserLiveData.updateLoginUserToken as the result callback; it holds no state beyond that view
 * model.
 */
package com.velnovio.login.fragment;

import com.velnovio.login.view_model.SmsLoginViewModel;

import com.velnovio.data_module.ResultBuilder;

import kotlin.jvm.functions.Function1;

/**
 * Forwards a ResultBuilder to SmsLoginViewModel.onTokenLoginResult. Any other argument type fails the
 * cast with ClassCastException.
 */
public final class TokenLoginResultHandler implements Function1 {
    public final SmsLoginViewModel loginViewModel;

    public TokenLoginResultHandler(SmsLoginViewModel loginViewModel) {
        this.loginViewModel = loginViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // onTokenLoginResult posts the value, so this may be invoked from any thread.
        this.loginViewModel.onTokenLoginResult((ResultBuilder) obj);
        return null;
    }
}
