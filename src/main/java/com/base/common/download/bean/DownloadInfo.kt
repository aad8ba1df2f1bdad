package com.base.common.download.bean

/**
 * 一个下载任务: 地址、保存路径、已下载和总字节数; 失败时 error 不为空
 */
class DownloadInfo(val id: Int, val url: String, val path: String) {
    var downloaded: Long = 0
    var total: Long = 0
    var error: Throwable? = null
}
