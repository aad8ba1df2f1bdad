package com.base.common.download

import android.os.Handler
import android.os.Looper
import com.base.common.download.bean.DownloadInfo
import com.base.common.download.listener.DownloadListener
import com.jalnelia.aclass.utils.FileDirs
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * 下载的文件 (课件等) 存在 FileDirs.getCwDir() 下
 *
 * download 在后台下载, 先写到 ".part" 文件, 完成后改成目标文件名; 回调在主线程执行。
 * 返回的任务 id 可交给 cancel 取消
 */
object DownloadManager {

    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val nextId = AtomicInteger()
    private val calls = ConcurrentHashMap<Int, Call>()

    val instance: DownloadManager
        get() = this

    fun download(url: String?, path: String, listener: DownloadListener?): Int {
        val info = DownloadInfo(nextId.incrementAndGet(), url ?: "", path)
        val call = try {
            client.newCall(Request.Builder().url(info.url).build())
        } catch (e: IllegalArgumentException) {
            info.error = e
            mainHandler.post { listener?.onError(info) }
            return info.id
        }
        calls[info.id] = call
        Thread({
            try {
                val response = call.execute()
                try {
                    val body = response.body
                    if (!response.isSuccessful || body == null) {
                        throw java.io.IOException("HTTP " + response.code)
                    }
                    info.total = body.contentLength()
                    val target = File(path)
                    target.parentFile?.mkdirs()
                    val part = File("$path.part")
                    val input = body.byteStream()
                    val output = FileOutputStream(part)
                    try {
                        val buffer = ByteArray(8192)
                        var read = input.read(buffer)
                        while (read != -1) {
                            output.write(buffer, 0, read)
                            info.downloaded += read
                            read = input.read(buffer)
                        }
                    } finally {
                        output.close()
                    }
                    target.delete()
                    part.renameTo(target)
                } finally {
                    response.close()
                }
                mainHandler.post { listener?.onComplete(info) }
            } catch (e: Exception) {
                info.error = e
                mainHandler.post { listener?.onError(info) }
            } finally {
                calls.remove(info.id)
            }
        }, "download-" + info.id).start()
        return info.id
    }

    fun cancel(id: Int) {
        calls.remove(id)?.cancel()
    }

    /**
     * 删除已下载的文件
     */
    fun clearCache() {
        File(FileDirs.getCwDir()).listFiles()?.forEach { it.deleteRecursively() }
    }
}
