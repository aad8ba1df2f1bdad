/*
 * Turns any text into a file-name suffix by hashing its UTF-8 bytes with MD5 and formatting the
 * digest through MD5.toHex.
 */
package com.base.utils

import com.jalnelia.upload.util.MD5
import java.security.MessageDigest

/**
 * 文件名后缀: 把任意字符串 (链接, uuid) 变成可以放进文件名的 32 位小写 md5
 */
object SuffixUtils {

    @JvmStatic
    fun toSafeSuffix(source: String?): String {
        // Null is hashed as the empty string, so null and "" give the same suffix.
        return MD5.toHex(MessageDigest.getInstance("MD5").digest((source ?: "").toByteArray(Charsets.UTF_8)))
    }
}
