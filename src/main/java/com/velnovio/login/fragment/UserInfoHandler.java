package com.velnovio.login.fragment;

import com.velnovio.login.view_model.SmsLoginViewModel;

import com.velnovio.data_module.enitiy.UserInfo;

import kotlin.jvm.functions.Function1;

/**
 * Forwards a UserInfo to SmsLoginViewModel.onUserInfo. A non-UserInfo argument throws
 * ClassCastException at the cast.
 */
public final class UserInfoHandler implements Function1 {
    public final SmsLoginViewModel loginViewModel;

    public UserInfoHandler(SmsLoginViewModel loginViewModel) {
        this.loginViewModel = loginViewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        this.loginViewModel.onUserInfo((UserInfo) obj);
        return null;
    }
}
