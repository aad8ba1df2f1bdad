/*
 * Suspend wrappers for in-class endpoints, each returning safeApiCall's ApiResponse; the service
 * is created on first use and reused.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.CourseMemberList
import com.velnovio.data_module.enitiy.DeviceConfig
import com.velnovio.data_module.enitiy.PhotoUpload
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File

/**
 * 课堂: 设备连接配置、课程成员、回声测试上报、答题号、板书图片上传
 */
class CourseSessionRepository : BaseRemoteRepository() {

    private val service by lazy { createService() }

    suspend fun deviceConfig(): ApiResponse<DeviceConfig> = safeApiCall { service.deviceConfig() }

    /**
     * Members are looked up by channel name, not by course id.
     */
    suspend fun courseInfo(channelName: String): ApiResponse<CourseMemberList> =
        safeApiCall { service.courseInfo(channelName) }

    suspend fun echoReport(report: Map<String, Any>): ApiResponse<Any> = safeApiCall { service.echoReport(report) }

    suspend fun saveAnswerIds(courseId: String, answerIds: List<Int>): ApiResponse<Any> =
        safeApiCall { service.saveAnswerIds(mapOf("course_id" to courseId, "answer_ids" to answerIds)) }

    suspend fun uploadBoardImage(courseId: String, image: File): ApiResponse<PhotoUpload> = safeApiCall {
        // The image goes in a part named "file" under its own file name and is always labeled
        // image/jpeg, whatever its extension; the course id travels as a separate text/plain part.
        val part = MultipartBody.Part.createFormData("file", image.name, image.asRequestBody("image/jpeg".toMediaType()))
        service.uploadBoardImage(courseId.toRequestBody("text/plain".toMediaType()), part)
    }
}
