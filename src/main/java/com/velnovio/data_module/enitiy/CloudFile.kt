/*
 * fileId is numeric here, while CloudDiverFile keeps fileId as a string, so matching the two needs
 * a conversion.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 转换完成的云盘文件: 原文件 id、网络路径和转换后的地址
 */
class CloudFile : Serializable {
    var fileId: Int = 0
    var netPath: String? = null
    var convUrl: String? = null
    var packageUrl: String? = null
}
