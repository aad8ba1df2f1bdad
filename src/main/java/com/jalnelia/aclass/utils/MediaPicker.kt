package com.jalnelia.aclass.utils

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.common.entity.protomsg.CwPageStateMsg
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.view.CourseWareView
import com.velnovio.data_module.enitiy.ApiSuccessResponse
import com.velnovio.data_module.repository.CourseSessionRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * 拍一张照片放到板书上: start 打开相机拍到临时文件, upload 把照片传到服务端, 再以图片对象
 * (object_type 2, 取下一个对象 id, 放在当前页中间, 最大为板书的一半) 交给 callback; 失败时交给 null
 */
class MediaPicker private constructor(builder: Builder) {

    interface Callback {
        fun onUploadCompleted(board: CwPageStateMsg.DetailBoard?)
    }

    private var activity: Activity? = builder.activity
    private var courseWare: CourseWareView? = builder.courseWare
    private val courseId: String = builder.courseId ?: ""
    private val uid: Int = builder.uid
    private val boardWidth: Int = builder.boardWidth
    private val boardHeight: Int = builder.boardHeight
    private var callback: Callback? = builder.callback
    private var photo: File? = null

    /**
     * 结果由 activity 的 onActivityResult 以 requestCode 收到
     */
    fun start(requestCode: Int) {
        val act = activity ?: return
        val dir = File(act.cacheDir, "board").apply { mkdirs() }
        val file = File(dir, "board_" + System.currentTimeMillis() + ".jpg")
        photo = file
        val uri = FileProvider.getUriForFile(act, act.packageName + ".fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        act.startActivityForResult(intent, requestCode)
    }

    fun upload() {
        val file = photo
        if (file == null || !file.exists()) {
            callback?.onUploadCompleted(null)
            return
        }
        GlobalScope.launch(Dispatchers.Main) {
            val response = CourseSessionRepository().uploadBoardImage(courseId, file)
            val url = (response as? ApiSuccessResponse)?.data?.url
            callback?.onUploadCompleted(if (url.isNullOrEmpty()) null else createBoard(file, url))
        }
    }

    private fun createBoard(file: File, url: String): CwPageStateMsg.DetailBoard? {
        val session = CourseSession.getInstance() ?: return null
        val range = session.cwAtomicRecord
        if (range == null || !range.isValid) {
            return null
        }
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        var width = options.outWidth.coerceAtLeast(1)
        var height = options.outHeight.coerceAtLeast(1)
        val scale = minOf(1f, boardWidth / 2f / width, boardHeight / 2f / height)
        width = (width * scale).toInt()
        height = (height * scale).toInt()
        val objectId = range.lastPos + 1
        range.lastPos = objectId
        session.saveAtomicRecord(range)
        return CwPageStateMsg.DetailBoard.POOLS.acquire().apply {
            object_type = CwPageStateMsg.DetailBoard.ObjectType_Image
            object_id = objectId
            creator_id = uid
            page = courseWare?.curPageIndex ?: 0
            path = url
            this.width = width
            this.height = height
            pos_x = (boardWidth - width) / 2
            pos_y = (boardHeight - height) / 2
        }
    }

    fun release() {
        photo?.delete()
        photo = null
        activity = null
        courseWare = null
        callback = null
    }

    class Builder {
        internal var activity: Activity? = null
        internal var courseWare: CourseWareView? = null
        internal var courseId: String? = null
        internal var uid: Int = 0
        internal var boardWidth: Int = 0
        internal var boardHeight: Int = 0
        internal var callback: Callback? = null

        fun activity(activity: Activity?) = apply { this.activity = activity }

        fun courseWare(courseWare: CourseWareView?) = apply { this.courseWare = courseWare }

        fun courseId(courseId: String?) = apply { this.courseId = courseId }

        fun uid(uid: Int) = apply { this.uid = uid }

        fun boardWidth(width: Int) = apply { this.boardWidth = width }

        fun boardHeight(height: Int) = apply { this.boardHeight = height }

        fun callback(callback: Callback?) = apply { this.callback = callback }

        fun build() = MediaPicker(this)
    }
}
