package com.base.common.download.bean

/**
 * 一个下载任务: 地址和保存路径
 */
class DownloadInfo(val id: Int, val url: String, val path: String)
