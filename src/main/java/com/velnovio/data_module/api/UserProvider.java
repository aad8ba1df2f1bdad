/*
 * Three read-only views of the current user; IUser fills two of them from its own members by
 * default.
 */
package com.velnovio.data_module.api;

import androidx.lifecycle.LiveData;

import com.velnovio.data_module.enitiy.UserInfo;

/**
 * The current user, looked up under this class. IUser extends it, so the user provider answers
 * both keys.
 */
public interface UserProvider {
    UserInfo getUser();

    UserInfo getUserInfo();

    LiveData<UserInfo> getUserInfoLiveData();
}
