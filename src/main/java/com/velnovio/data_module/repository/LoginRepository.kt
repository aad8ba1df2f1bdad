/*
 * Login and account calls, each wrapped by safeApiCall into an ApiResponse. Password login, token
 * login and fetchUserInfo all yield a UserInfo, while fetchPermissionInfo yields the
 * PermissionInfo whose fields UserInfo repeats.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.api.ApiService
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.PermissionInfo
import com.velnovio.data_module.enitiy.UserInfo

/**
 * 登录相关仓库
 */
class LoginRepository : BaseRemoteRepository() {
    /**
     * 每次请求按当前环境地址创建
     */
    private val service: ApiService get() = createService()

    /**
     * 账号密码登录
     */
    suspend fun loginWithPassword(phone: String, pwd: String): ApiResponse<UserInfo> = safeApiCall {
        service.loginWithPassword(phone, pwd)
    }

    /**
     * token 登录
     */
    suspend fun loginWithToken(phone: String, token: String): ApiResponse<UserInfo> = safeApiCall {
        service.loginWithToken(phone, token)
    }

    /**
     * 用户权限信息
     */
    suspend fun fetchPermissionInfo(): ApiResponse<PermissionInfo> = safeApiCall {
        service.fetchPermissionInfo()
    }

    /**
     * 用户信息, 用于刷新 token
     */
    suspend fun fetchUserInfo(): ApiResponse<UserInfo> = safeApiCall {
        service.fetchUserInfo()
    }
}
