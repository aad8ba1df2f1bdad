package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 检测更新结果
 */
class VersionCheck : Serializable {
    var versionCode: Int = 0
    var versionName: String? = null
    var downloadUrl: String? = null
    var forceUpdate: Boolean = false
    var content: String? = null
}
