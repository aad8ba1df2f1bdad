/*
 * Runs each download on a new thread named after its id, with ids counted up from 1, and posts
 * success to the main looper. A shared map holds live threads by id: download adds each thread,
 * the thread removes itself when it ends, and cancel removes and interrupts it.
 */
package com.base.common.download

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.base.common.download.bean.DownloadInfo
import com.base.common.download.listener.DownloadListener
import com.jalnelia.aclass.utils.FileDirs
import com.jalnelia.aclass.utils.downloadfile.DownloadRequest
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 下载的文件 (课件等) 存在 FileDirs.getCwDir() 下
 *
 * download 在后台下载 (DownloadRequest.save: 先写到 ".part" 文件, 完成后改成目标文件名); 回调在主线程执行。
 * 返回的任务 id 可交给 cancel 取消
 */
object DownloadManager {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val nextId = AtomicInteger()
    private val threads = ConcurrentHashMap<Int, Thread>()

    val instance: DownloadManager
        get() = this

    fun download(url: String?, path: String, listener: DownloadListener?): Int {
        val info = DownloadInfo(nextId.incrementAndGet(), url ?: "", path)
        val thread = Thread({
            try {
                DownloadRequest.save(info.url, File(path))
                mainHandler.post { listener?.onComplete(info) }
            } catch (e: Exception) {
                // A failure is only logged; the listener gets no call.
                Log.w("DownloadManager", "download failed: " + info.url + ", " + e)
            } finally {
                threads.remove(info.id)
            }
        }, "download-" + info.id)
        // Registering the thread before starting it means its own removal in finally can never run
        // first and leave a stale entry.
        threads[info.id] = thread
        thread.start()
        return info.id
    }

    fun cancel(id: Int) {
        // interrupt only sets a flag; whether the download actually stops depends on how save
        // responds to it.
        threads.remove(id)?.interrupt()
    }

    /**
     * 删除已下载的文件
     */
    fun clearCache() {
        File(FileDirs.getCwDir()).listFiles()?.forEach { it.deleteRecursively() }
    }
}
