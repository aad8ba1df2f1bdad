/*
 * Implementers supply only userLiveData and getUserInfo. getUser and getUserInfoLiveData default
 * to those two, so all four members read one source.
 */
package com.velnovio.data_module.api

import androidx.lifecycle.LiveData
import com.velnovio.data_module.enitiy.UserInfo

/**
 * The user provider as AppProxies implements it; the UserProvider members read the same state.
 */
interface IUser : UserProvider {
    val userLiveData: LiveData<UserInfo>

    override fun getUserInfo(): UserInfo?

    override fun getUser(): UserInfo? = getUserInfo()

    override fun getUserInfoLiveData(): LiveData<UserInfo> = userLiveData
}
