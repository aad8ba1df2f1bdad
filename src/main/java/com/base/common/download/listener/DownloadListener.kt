/*
 * Base listener whose onComplete does nothing; subclasses override it.
 */
package com.base.common.download.listener

import com.base.common.download.bean.DownloadInfo

/**
 * 下载回调, 在主线程执行
 */
open class DownloadListener {

    open fun onComplete(info: DownloadInfo) {
    }
}
