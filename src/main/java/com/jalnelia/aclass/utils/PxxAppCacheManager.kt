/*
 * Clears the app's caches in a fixed order: download cache, Glide disk cache, then the cache
 * directory via CacheSizeUtils. clearAllCache runs that sequence in the background, and
 * clearAllCacheSync runs it on the caller's thread.
 */
package com.jalnelia.aclass.utils

import android.content.Context
import com.base.common.download.DownloadManager
import com.bumptech.glide.Glide
import com.velnovio.base.executors.launchBackground

object PxxAppCacheManager {

    fun clearAllCache(context: Context?) {
        launchBackground { clearAllCacheSync(context) }
    }

    fun clearAllCacheSync(context: Context?) {
        clearDownloadCache()
        clearGlideDiskCache(context)
        clearCacheDir()
    }

    fun clearCacheDir() {
        CacheSizeUtils.clearCache()
    }

    fun clearDownloadCache() {
        DownloadManager.instance.clearCache()
    }

    fun clearGlideDiskCache(context: Context?) {
        context?.let {
            Glide.get(it).clearDiskCache()
        }
    }
}
