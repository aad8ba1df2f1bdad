package com.base.common.download.listener

import com.base.common.download.bean.DownloadInfo

/**
 * 下载回调, 在主线程执行; 只需覆盖关心的方法
 */
open class DownloadListener {

    open fun onProgress(info: DownloadInfo) {
    }

    open fun onComplete(info: DownloadInfo) {
    }

    open fun onError(info: DownloadInfo) {
    }
}
