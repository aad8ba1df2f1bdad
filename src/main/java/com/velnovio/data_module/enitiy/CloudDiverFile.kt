/*
 * Describes one cloud-drive or courseware file. Equality for lists and sets rests only on fileId
 * and type, so equal objects may still differ in name, URLs or source.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 云盘文件 (也用作课件): fileType 3 为文档 (用转换后的 previewUrl), type 为课件类型 (5/6 音视频)
 */
class CloudDiverFile : Serializable {
    var id: Int = 0
    var fileId: String = ""
    var name: String? = null
    var fileType: Int = 0
    var type: Int = 0
    var previewUrl: String? = null
    var fileUrl: String? = null
    var netPath: String? = null
    /** 1 云盘, 2 网页打开 */
    var sourceType: Int = 0
    /** 本地文件, 不在云盘上 */
    var isLocal: Boolean = false

    /**
     * 同一个文件: 文件 id 与课件类型都相同
     */
    override fun equals(other: Any?): Boolean {
        return other is CloudDiverFile && other.fileId == fileId && other.type == type
    }

    /**
     * Matches equals by combining fileId's hash with type: files with fileId "a" and types 5 and 6
     * are unequal, and their hashes differ by 1.
     */
    override fun hashCode(): Int = fileId.hashCode() * 31 + type

    companion object {
        /**
         * Lets Java callers write CloudDiverFile.createEmpty() without going through Companion.
         */
        @JvmStatic
        fun createEmpty(): CloudDiverFile = CloudDiverFile()
    }
}
