/*
 * Wraps one file that starts as an empty instance rather than null.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 网页命令 (打开云盘文件) 的数据
 */
class CommandCloudDiverFile : Serializable {
    var cloudFile: CloudDiverFile = CloudDiverFile()
}
