/*
 * Starts password and token logins on the shared UserLiveData, passing a callback that wraps this
 * view model: ResultHandler for the password path, TokenLoginResultHandler for the token path.
 * Both outcomes land in the one loginState, so an observer gets results of either kind in the
 * order they were posted.
 */
package com.velnovio.login.view_model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.velnovio.data_module.ResultBuilder;
import com.velnovio.data_module.enitiy.UserInfo;
import com.velnovio.data_module.global.UserLiveData;
import com.velnovio.login.fragment.TokenLoginResultHandler;
import com.velnovio.login.fragment.ResultHandler;

/**
 * 登录页 ViewModel: 账号密码登录和保存的 token 登录, 结果都发到 loginState
 */
public class SmsLoginViewModel extends ViewModel {

    private final MutableLiveData<ResultBuilder<UserInfo>> loginState = new MutableLiveData<>();

    public LiveData<ResultBuilder<UserInfo>> getLoginState() {
        return loginState;
    }

    /**
     * 账号 (手机号) + 密码登录
     */
    public void login(String account, String password) {
        UserLiveData.Companion.getInstance().updateLoginUserPwd(account, password, new ResultHandler(this));
    }

    /**
     * 用保存的 token 登录 (自动登录)
     */
    public void loginWithToken(String account, String token) {
        UserLiveData.Companion.getInstance().updateLoginUserToken(account, token, new TokenLoginResultHandler(this));
    }

    /**
     * 密码登录结果, 在请求线程回调
     */
    public void onResult(ResultBuilder builder) {
        // postValue hands the value to the main thread later; if two results are posted before it
        // runs, observers see only the last one.
        loginState.postValue(builder);
    }

    /**
     * token 登录结果, 在请求线程回调
     */
    public void onTokenLoginResult(ResultBuilder builder) {
        loginState.postValue(builder);
    }

    public void onUserInfo(UserInfo userInfo) {
        UserLiveData.Companion.getInstance().postValue(userInfo);
    }

    public void onObject(Object object) {
    }
}
