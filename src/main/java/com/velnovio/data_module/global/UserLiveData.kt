/*
 * Holds the current user as observable LiveData through one shared instance. Each update method
 * starts a coroutine on the AppExecutors dispatcher, calls LoginRepository and hands the response
 * to a resolve helper. When the response carries data, the method posts the user to observers.
 */
package com.velnovio.data_module.global

import androidx.lifecycle.MutableLiveData
import com.velnovio.base.executors.AppExecutors
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.enitiy.UserInfo
import com.velnovio.data_module.repository.LoginRepository
import com.velnovio.data_module.resolveResponse
import com.velnovio.data_module.resolveResponseWithToken
import com.velnovio.proxy.AppServices
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 用户信息
 */
class UserLiveData : MutableLiveData<UserInfo>() {

    // 未设置时返回一个默认的空用户
    override fun getValue(): UserInfo {
        // While nothing is set, each call builds a new UserInfo, so changes to that default are
        // lost unless it is posted back.
        return super.getValue() ?: UserInfo()
    }

    /**
     * 用户是否已经登录
     */
    fun isLoggedIn(): Boolean = getValue().isLogin()

    /**
     * 使用手机号+密码登录
     */
    fun updateLoginUserPwd(
        userPhone: String,
        pwd: String,
        callback: ((ResultBuilder<UserInfo>) -> Unit)?
    ) {
        GlobalScope.launch(AppExecutors.get().dispatcher) {
            val resp = loginRepository.loginWithPassword(userPhone, pwd)
            // The callback runs only through the block given to resolveResponse. The user below is
            // posted whenever resp.data is non-null, whatever that block does.
            resolveResponse(resp) { callback?.invoke(this) }
            resp.data?.also {
                // postValue hands the value to the main thread later, so a getValue called right
                // after may still return the previous user.
                postValue(it)
                // Bugly's user id and its "userId" field are both set to the uid, so crash reports
                // point to the logged-in user.
                CrashReport.setUserId(it.uid.toString())
                CrashReport.putUserData(
                    AppServices.getHostInfoService().context,
                    "userId",
                    it.uid.toString()
                )
            }
        }
    }

    /**
     * 使用手机号和token登录
     */
    fun updateLoginUserToken(
        userPhone: String,
        token: String,
        callback: ((ResultBuilder<UserInfo>) -> Unit)?
    ) {
        GlobalScope.launch(AppExecutors.get().dispatcher) {
            val resp = loginRepository.loginWithToken(userPhone, token)
            // Same steps as the password login, but the response goes through the token variant of
            // the resolve helper.
            resolveResponseWithToken(resp) { callback?.invoke(this) }
            resp.data?.also {
                postValue(it)
                CrashReport.setUserId(it.uid.toString())
                CrashReport.putUserData(
                    AppServices.getHostInfoService().context,
                    "userId",
                    it.uid.toString()
                )
            }
        }
    }

    /**
     * 获取用户权限信息
     */
    fun updatePermissionInfo() {
        GlobalScope.launch(AppExecutors.get().dispatcher) {
            val resp = loginRepository.fetchPermissionInfo()
            resolveResponse(resp) {}
            val permissionInfo = resp.data
            if (permissionInfo != null) {
                val user = getValue()
                user.role = permissionInfo.role
                user.status = permissionInfo.status
                user.expireTime = permissionInfo.expireTime
                user.level = permissionInfo.level
                user.scope = permissionInfo.scope
                // The fields were changed on one object in place (the held user, or the empty
                // default when none is set), so that instance is posted to notify observers.
                postValue(user)
            }
        }
    }

    private val loginRepository by lazy { LoginRepository() }

    companion object {
        private var sInstance: UserLiveData? = null
        /**
         * The instance is created on the first call and returned unchanged afterwards.
         */
        fun getInstance(): UserLiveData {
            if (sInstance == null) {
                sInstance = UserLiveData()
                return sInstance!!
            }
            return sInstance!!
        }
    }
}
