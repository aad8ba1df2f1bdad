/*
 * Suspend wrappers for the course endpoints, each returning safeApiCall's ApiResponse. Joining by
 * course takes two calls in order: enterCourse returns data.course.id, which is then passed to
 * connectCourse. An invite code or class code gets a ConnectCourse in a single call.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ConnectCourse
import com.velnovio.data_module.enitiy.CourseList
import com.velnovio.data_module.enitiy.EnterCourse
import com.velnovio.data_module.enitiy.HistoryList

/**
 * 课程: 列表、历史, 以及进入课程 (按课程、邀请码或课堂码)
 */
class CourseRepository : BaseRemoteRepository() {

    /**
     * Built on first use and reused, so every call of this repository goes through the same
     * service object.
     */
    private val service by lazy { createService() }

    suspend fun courseList(): ApiResponse<CourseList> = safeApiCall { service.courseList() }

    suspend fun courseHistory(type: Int): ApiResponse<HistoryList> = safeApiCall { service.courseHistory(type) }

    suspend fun enterCourse(courseId: String): ApiResponse<EnterCourse> = safeApiCall { service.enterCourse(courseId) }

    suspend fun connectCourse(courseId: String): ApiResponse<ConnectCourse> = safeApiCall { service.connectCourse(courseId) }

    suspend fun connectByInviteCode(code: String): ApiResponse<ConnectCourse> =
        safeApiCall { service.connectByInviteCode(code) }

    suspend fun connectByClassCode(code: String): ApiResponse<ConnectCourse> =
        safeApiCall { service.connectByClassCode(code) }
}
