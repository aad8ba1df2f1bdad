/*
 * Sends class queries as JSON POST bodies through the postJson call of a Retrofit ApiService. Each
 * request is wrapped in safeApiCall from the base repository.
 */
package com.velnovio.data_module.repository

import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.BaseRetrofitClient
import com.velnovio.data_module.api.ApiService
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ClassList
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class ClassRepository : BaseRemoteRepository() {

    private val service by lazy { BaseRetrofitClient().create(ApiService::class.java) }

    suspend fun classId(ids: Array<Int>): ApiResponse<ClassList> {
        return safeApiCall {
            val rootBody = JSONObject()
            val idArray = JSONArray()
            // For ids [3, 5] the body becomes {"class_id":[3,5]}. An empty array still sends the
            // key with [].
            ids.forEach {
                idArray.put(it)
            }
            rootBody.put("class_id", idArray)
            val postBody: RequestBody =
                RequestBody.create("application/json".toMediaTypeOrNull(), rootBody.toString())
            service.postJson(postBody)
        }
    }

    suspend fun classList(): ApiResponse<ClassList> {
        return safeApiCall {
            // Same endpoint as classId, but the body is an empty string under a JSON content type.
            val postBody: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), "")
            service.postJson(postBody)
        }
    }
}
