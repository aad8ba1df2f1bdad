/*
 * Builds the app's storage paths and does file housekeeping. Paths hang off three roots. The
 * internal files directory holds courseware, mustfile and the logs tree with its crash, uploaded,
 * log, temp and course folders. getAppExternalPath holds share, camera cache, playback, glide,
 * backdoor, external logs and headResult.jpg. The package folder under the external storage root
 * holds apk. The deletion helpers share a post-order recursive delete, and
 * copyCourseLogsToBackdoor chains the log path, the backdoor path and the channel-based copyFile.
 * buildFileName and truncateFileName shape courseware file names so they fit the byte budget that
 * remains after the courseware path.
 */
package com.base.common.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StatFs

import androidx.core.content.FileProvider

import com.base.utils.SuffixUtils
import com.velnovio.base.utils.AppUtils
import com.velnovio.proxy.AppName
import com.velnovio.proxy.AppServices

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

class FileManager {

    companion object StorageHelper {
        //无效值
        @JvmStatic
        val INVALID_VALUE = -1

        /**
         * 获取Courseware文件缓存根目录
         * @return Courseware文件缓存根目录
         */
        @JvmStatic
        fun getCoursewarePath(context: Context): String {
            // The trailing slash lets callers append a file name directly; truncateFileName
            // measures this string's length.
            return getFilesDirPath(context) + File.separator + "courseware/"
        }

        /**
         * 获取外置存储Courseware文件缓存根目录
         * @return Courseware文件缓存根目录
         */
        @JvmStatic
        fun getExternalCoursewarePath(): String {
            return getAppExternalPath() + File.separator + "courseware/"
        }

        /**
         * 获取share目录
         */
        @JvmStatic
        fun getSharePath(): String {
            return getAppExternalPath() + File.separator + "share"
        }

        @JvmStatic
        fun getCameraCachePath(): String {
            return getAppExternalPath() + File.separator + "CameraCache"
        }

        /**
         * 获取外部存储根目录
         * @return /sdcard
         */
        @JvmStatic
        fun getExternalStorageRoot(): String {
            // When the medium is not mounted, this returns an empty string, and getDcimPath and
            // getPackageStoragePath build on that result.
            if (!Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)
            ) return ""
            val directory = Environment.getExternalStorageDirectory()
            return directory.toString()
        }

        @JvmStatic
        fun getAppExternalPath(): String {
            // Unlike getExternalStorageRoot, this does not check mount state. The folder name
            // comes from the AppName service, so that service must be registered before any
            // external app path is built.
            return Environment.getExternalStorageDirectory().toString() + File.separator + AppServices.getService(AppName::class.java).dirName()
        }

        /**
         * 获取外置存储卡可用存储空间
         */
        @JvmStatic
        fun getExternalFreeSpaceMb(): Long {
            val sdcardDir = Environment.getExternalStorageDirectory()
            val sf = StatFs(sdcardDir.path)
            // The int block counts are widened to Long before multiplying to keep the product from
            // overflowing. For example, 4096-byte blocks with 1,000,000 available give
            // 4,096,000,000 bytes, and integer division yields 3906 MB.
            val blockSize = sf.blockSize.toLong()
            val availCount = sf.availableBlocks.toLong()
            val free = availCount * blockSize
            // Both divisions are integer, so anything under 1 MB reports 0.
            return if (free == 0L) free else free / 1024 / 1024
        }

        /**
         * 外部存储可用空间大小
         *
         * @return -1表示错误，其他大小 单位是字节
         */
        @JvmStatic
        fun getAvailableStorageBytes(context: Context): Long {
            // Returns -1 as a Long when not mounted. Otherwise it measures the app-specific
            // external files directory, not the storage root, using the long-valued StatFs
            // getters.
            if (!isExternalStorageMounted()) return FileManager.INVALID_VALUE.toLong()
            val dir = context.getExternalFilesDir(null)
            val stat = StatFs(dir!!.path)
            return stat.blockSizeLong * stat.availableBlocksLong
        }


        @JvmStatic
        fun getCrashPath(context: Context): String {
            // The crash, jniCrash and oomCrash folders all sit under the internal logs root.
            return getLogRootPath(context) + "/crash/"
        }

        //jni拿到的crash路径
        @JvmStatic
        fun getJniCrashPath(context: Context): String {
            return getLogRootPath(context) + "/jniCrash/"
        }

        // oom拿到的crash路径
        @JvmStatic
        fun getOomCrashPath(context: Context): String {
            return getLogRootPath(context) + "/oomCrash/"
        }

        /**
         * 获取相册路径
         * @return 手机相册
         */
        @JvmStatic
        fun getDcimPath(): String {
            // The DCIM path ends with a separator, so callers can append a file name directly.
            return getExternalStorageRoot() + File.separator + Environment.DIRECTORY_DCIM +
                    File.separator
        }

        /**
         * 获取包名的路径：sd/包名/
         */
        @JvmStatic
        fun getPackageStoragePath(context: Context): String {
            return getExternalStorageRoot() + File.separator + AppUtils.getPackageName(context) + File.separator
        }

        /**
         * 获取回放根目录
         */
        @JvmStatic
        fun getPlaybackPath(): String {
            return getAppExternalPath() + File.separator + "playback/"
        }

        /**
         * 获取日志根目录
         */
        @JvmStatic
        private fun getLogRootPath(context: Context): String {
            // The logs root has no trailing slash, which is why every caller adds its own leading
            // "/".
            return getFilesDirPath(context) + File.separator + "logs"
        }

        /**
         * 获取外部log路径：/sdcard/包名/logs/log
         */
        @JvmStatic
        fun getExternalLogPath(context: Context): String {
            // The context parameter is not used; the path sits under the external app directory,
            // not the internal logs root.
            return getAppExternalPath() + File.separator + "logs/log/"
        }

        @JvmStatic
        fun getUploadedPath(context: Context): String {
            return getLogRootPath(context) + "/uploaded/"
        }
        /**
         * 获取渠道代码逻辑日志存储目录
         */
        @JvmStatic
        fun getLogDirPath(context: Context): String {
            // log/temp/ and log/course/ are nested inside this folder.
            return getLogRootPath(context) + "/log/"
        }


        @JvmStatic
        fun getLogTempPath(context: Context): String {
            return getLogRootPath(context) + "/log/temp/"
        }

        /**
         * File.getFilesDir(): data/data/<包名>/files
         */
        @JvmStatic
        fun getFilesDirPath(context: Context): String? {
            // Nullable because filesDir is read through a safe call.
            return context.filesDir?.absolutePath
        }

        /**
         * 获取课程日志路径
         */
        @JvmStatic
        fun getCourseLogPath(context: Context): String {
            return getLogRootPath(context) + "/log/course/"
        }

        /**
         * 获取.glide_cache文件存放目录
         */
        fun getGlideCachePath(): String {
            return getAppExternalPath() + File.separator + "glide"
        }

        /**
         * 获取apk路径：packagePath/包名/apk/
         */
        fun getApkPath(context: Context): String {
            // getPackageStoragePath already ends with a separator, so "apk/" is appended directly.
            return getPackageStoragePath(context) + "apk/"
        }

        fun getMustFilePath(context: Context): String {
            return getFilesDirPath(context) + File.separator + "mustfile" + File.separator

        }

        /**
         * 获取后门目录
         * 备注：FileManager.getAppExternalPath() + "/backdoor/"
         */
        @JvmStatic
        fun getBackdoorPath(): String {
            return getAppExternalPath() + File.separator + "backdoor/"
        }


        /**
         * 获取headResult.jpg文件路径
         * 备注：FileManager.getAppExternalPath() + "/headResult.jpg"
         */
        fun getHeadResultPath(): String {
            return getAppExternalPath() + File.separator + "headResult.jpg"
        }

        /**
         * 创建路径
         */
        @JvmStatic
        fun ensureAppDir() {
            // Creates only the external app directory. The mkdirs result is ignored, and any
            // exception is printed rather than thrown.
            val path = getAppExternalPath()
            val appDir = File(path)
            if (!appDir.exists()) {
                try {
                    appDir.mkdirs()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }

        /**
         * 删除文件夹下的全部文件
         */
        fun clearDirectory(file: File): Boolean {
            // Empties the folder but keeps it. Returns true even if some child deletions fail, and
            // false for a missing path or a regular file.
            if (!file.exists()) return false
            if (file.isDirectory) {
                file.listFiles()?.forEach {
                    deleteRecursively(it)
                }
                return true
            }
            return false
        }

        /**
         *
         * description:文件是否存在，存在就删除
         *
         * [file] sdcard 下的文件
         *
         * 返回删除的结果：
         * 不存在
         * true：删除成功
         * false：删除失败
         *
         */
        @JvmStatic
        fun deleteFileIfExists(file: File): Boolean {
            // A missing file gives false; otherwise the result of File.delete is returned.
            return if (file.exists()) file.delete() else false
        }

        /**
         *
         * description:文件是否存在，存在就删除
         *
         * [filePath] 存放路径
         *
         */
        @JvmStatic
        fun deleteFileByPath(filePath: String?): Boolean {
            return deleteFileIfExists(File(filePath))
        }

       /**
        * description: 递归删除文件及文件夹：采用后序遍历的方式，删除子文件后在删除根目录所在文件
        *
        * [file]文件或文件夹
        *
        * 返回删除的结果
        * 不存在
        * true：删除成功
        * false；删除失败
        */
        @JvmStatic
        fun deleteRecursively(file: File): Boolean {
            // Children are deleted before their parent, because File.delete refuses a non-empty
            // directory. Child results are ignored, so one undeletable child makes the final
            // delete return false. A null listFiles result, such as an I/O error, returns false
            // without deleting anything.
            if (!file.exists()) return false
            if (file.isDirectory) {
                val files = file.listFiles() ?: return false
                files.forEach {
                    deleteRecursively(it)
                }
            }
            return file.delete()
        }

        /**
         * description:判断SD卡可不可用
         */
        @JvmStatic
        fun isExternalStorageMounted(): Boolean {
            // Only MEDIA_MOUNTED counts; a read-only mount returns false.
            return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }

       /**
        * description:复制文件，使用NIO通道复制
        *
        * [srcFile]拟复制的的文件
        *
        * [targetFile]要复制到的目标文件
        */
        @JvmStatic
        fun copyFile(srcFile: File?, targetFile: File) {
            try {
                // Opening the FileOutputStream truncates any existing target. The copy then uses
                // FileChannel.transferTo from position 0 for the source's full size. IOExceptions
                // are printed and swallowed, so callers get no failure signal.
                if (!targetFile.exists()) {
                    targetFile.createNewFile()
                }
                FileInputStream(srcFile).use { input ->
                    FileOutputStream(targetFile).use { output ->
                        input.channel.transferTo(0, input.channel.size(), output.channel)
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        /**
         * 根据文件路径或 Fileprovider
         *
         * [file] sdcard的绝对路径
         */
        @JvmStatic
        fun getFileUri(file: File?, context: Context?): Uri? {
            // From API 24 the Uri comes from FileProvider, with the authority packageName +
            // ".fileprovider", which must match a declared provider. A null context yields null
            // there. Older versions return a plain file Uri.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context?.let {
                    val authority = context.packageName + ".fileprovider"
                    FileProvider.getUriForFile(it, authority, file!!)
                }
            } else {
                Uri.fromFile(file)
            }
        }


        /**
         * @return 单位为MB
         * Byte--->GB 右移30位
         * Byte--->M 右移20位
         * Byte--->KB 右移10位
         * Byte--->B 不变
         * */
        fun bytesToMb(bytes: Long): Float {
            // Divides by 1,048,576; for example, 1,572,864 bytes gives 1.5.
            val mb: Long = 1024 * 1024
            return bytes.toFloat() / mb
        }

        /**
         * 格式化文件数据
         *
         * @return xxxMB
         */
        @JvmStatic
        fun formatSize(bytes: Long): String {
            // Uses the default locale, so the decimal separator can be a comma. For example,
            // 1,572,864 bytes formats as "1.5MB" in an English locale.
            return if (0L == bytes) "0MB" else String.format(
                Locale.getDefault(),
                "%.1fMB",
                bytesToMb(bytes)
            )
        }

        @JvmStatic
        fun getByteWidth(string: String): Int {
            // Each UTF-16 index counts 1 if its code point is 0..255 and 2 otherwise, so "ab中"
            // gives 4. A surrogate pair counts 4, because both of its indices exceed 255.
            var byteLenCount = 0
            for (i in string.indices) {
                if (Character.codePointAt(string, i) in 0..255) {
                    byteLenCount += 1
                } else
                    byteLenCount += 2
            }
            return byteLenCount
        }

        @JvmStatic
        fun buildFileName(uuid: String?, fileName: String, ppt: Boolean, context: Context): String {
            // The extension is stripped and "-" plus the SuffixUtils suffix of the uuid is
            // appended. Non-ppt names end up with no extension. For ppt names, ".doc" and ".docx"
            // (case-sensitive) become ".pdf", and any other extension is kept, so "a.pptx" becomes
            // "a-<suffix>.pptx".
            val originPoint = fileName.lastIndexOf('.')
            val safeSuffix = SuffixUtils.toSafeSuffix(uuid)
            val originPart = fileName.substring(0, originPoint)
            val safePart = "$originPart-$safeSuffix"
            // 不是ppt资源，
            if (!ppt) {
                return truncateFileName(safePart, context)
            }
            var result = "$safePart.pdf"
            if (fileName.endsWith(".doc") || fileName.endsWith(".docx")) {
                result = "$safePart.pdf"
            } else {
                result = "$safePart${fileName.substring(originPoint)}"
            }
            return truncateFileName(result, context)
        }

        /**
         * 文件名裁剪
         */
        @JvmStatic
        private fun truncateFileName(fileName: String, context: Context): String {
            // The budget is 255 minus the courseware path length minus 60. With a 50-character
            // path the budget is 145, and a name is kept only if its byte width is below 145.
            val maxLengthFileName = 255 // 文件名最大长度
            val pathLen = getCoursewarePath(context).length
            val remain = 32 + 28
            val len = maxLengthFileName - pathLen - remain
            //不够长
            if (getByteWidth(fileName) < len) return fileName
            // Drops leading characters one at a time until the rest fits, so the uuid suffix and
            // the extension at the end survive. If nothing fits, the name comes back unchanged.
            for (i in fileName.indices) {
                val sub = fileName.substring(i)
                if (getByteWidth(sub) < len) {
                    return sub
                }
            }
            return fileName
        }

        // 将课程日志复制到后门目录
        @JvmStatic
        fun copyCourseLogsToBackdoor(context: Context) {
            // Copies only the direct children of the course log folder into
            // backdoor/logs/log/course, replacing same-named files. It returns silently when the
            // source folder is missing.
            val logsPath = getCourseLogPath(context)
            // getBackdoorPath ends with "/", so the subpath is appended without a separator.
            val backdoorLogPath = getBackdoorPath() + "logs/log/course"
            val logDir = File(logsPath)
            val backdoorLogDir = File(backdoorLogPath)
            if (!logDir.exists() || !logDir.isDirectory) return
            if (!backdoorLogDir.exists()) {
                backdoorLogDir.mkdirs()
            }
            logDir.listFiles()?.forEach {
                val name = it.name
                val targetFile = File(backdoorLogDir, name)
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                copyFile(it, targetFile)
            }
        }
    }
}
