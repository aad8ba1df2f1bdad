/*
 * Holds the user from login and user-info replies, with PermissionInfo's five fields repeated so
 * that one object carries both; token and nickName are non-null empty strings by default.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 登录用户信息, 登录成功后保存 (LoginAccountDatabase 中以 JSON 保存)
 */
class UserInfo : Serializable {
    var uid: Int = 0
    var orgId: Int = 0
    /**
     * isLogin needs both parts: uid 7 with an empty token, or uid 0 with any token, counts as
     * logged out.
     */
    var token: String = ""
    var account: String? = null
    var phone: String? = null
    var accountPassword: String? = null
    var phonePassword: String? = null
    var nickName: String = ""
    var realName: String? = null
    var accountName: String? = null
    var avatar: String? = null
    var playbackPermission: Int = 0
    var cloudPermission: Int = 0
    var quickClassFlag: Int = 0

    // 权限信息 (PermissionInfo)
    var role: Int = 0
    var status: Int = 0
    var expireTime: Long = 0
    var level: Int = 0
    var scope: String? = null

    /**
     * 有 uid 和 token 即为已登录
     */
    fun isLogin(): Boolean = uid > 0 && token.isNotEmpty()
}
