/*
 * Reply of LoginRepository.fetchPermissionInfo; its five fields have the same names and types as
 * the permission fields of UserInfo.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 用户权限信息
 */
class PermissionInfo : Serializable {
    var role: Int = 0
    var status: Int = 0
    var expireTime: Long = 0
    var level: Int = 0
    var scope: String? = null
}
