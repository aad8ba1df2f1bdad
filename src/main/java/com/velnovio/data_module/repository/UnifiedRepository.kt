/*
 * Posts a batch of reported events to the server in a single JSON request. The list is serialized,
 * placed under one key, and handed to the service, which is created lazily.
 */
package com.velnovio.data_module.repository

import com.base.utils.JsonTreeUtils
import com.google.gson.JsonObject
import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.api.ApiService
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.EventReported
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * EventReported 仓库
 *
 */
class UnifiedRepository : BaseRemoteRepository() {
    private val service: ApiService by lazy { createService() }

    /**
     * 批量上报埋点
     *
     * @return 上报结果
     */
    suspend fun eventReportBatch(eventReported: List<EventReported>): ApiResponse<Any> = request {
        val jsonList = JsonTreeUtils.toJsonTree(eventReported)
        // The body is an object holding the array under "list", not a bare array; changing the key
        // or the shape changes what the endpoint receives.
        val jsonElement = JsonObject()
        jsonElement.add("list", jsonList)
        service.postEventBatch(jsonElement.toString().toRequestBody("application/json".toMediaType()))
    }

}
