package com.base.common.download

import com.jalnelia.aclass.utils.FileDirs
import java.io.File

/**
 * 下载的文件 (课件等) 存在 FileDirs.getCwDir() 下
 */
class DownloadManager private constructor() {

    /**
     * 删除已下载的文件
     */
    fun clearCache() {
        File(FileDirs.getCwDir()).listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        val instance: DownloadManager by lazy { DownloadManager() }
    }
}
