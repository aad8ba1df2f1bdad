/*
 * Result type shared by MineRepository.uploadAvatar and CourseSessionRepository.uploadBoardImage;
 * url is null when the reply omits it.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 头像上传结果
 */
class PhotoUpload : Serializable {
    var url: String? = null
}
