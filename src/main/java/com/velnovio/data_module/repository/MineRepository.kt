/*
 * Suspend wrappers for the user's own account (nickname change, avatar upload and account
 * removal), each returning safeApiCall's ApiResponse through a service created on first use.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.PhotoUpload
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * 我的: 改昵称、上传头像、注销账号
 */
class MineRepository : BaseRemoteRepository() {

    private val service by lazy { createService() }

    suspend fun modifyNickName(nickName: String): ApiResponse<Any> = safeApiCall { service.modifyNickName(nickName) }

    suspend fun uploadAvatar(path: String): ApiResponse<PhotoUpload> = safeApiCall {
        // The path is wrapped in a File without any check; OkHttp reads the file only when the
        // request body is written.
        val file = File(path)
        // toMediaTypeOrNull gives null only for a malformed type; "image/jpeg" parses, so the part
        // is always labeled JPEG under the field name "file".
        service.uploadAvatar(MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/jpeg".toMediaTypeOrNull())))
    }

    suspend fun unregister(): ApiResponse<Any> = safeApiCall { service.unregister() }
}
