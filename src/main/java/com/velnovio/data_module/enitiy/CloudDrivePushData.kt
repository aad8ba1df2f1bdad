/*
 * Carries one converted file; null when the payload omits it.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 云盘文件转换完成推送 (166/167)
 */
class CloudDrivePushData : Serializable {
    var file: CloudFile? = null
}
