/*
 * Gives subclasses one path for every remote call. safeApiCall moves the work to a background
 * dispatcher, and request runs the suspend call and folds its ApiResult into an ApiResponse.
 * Callers therefore receive a failed response instead of a thrown exception.
 */
package com.velnovio.data_module

import com.velnovio.base.executors.AppExecutors
import com.velnovio.data_module.api.ApiService
import com.velnovio.data_module.enitiy.ApiFailedResponse
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ApiResult
import kotlinx.coroutines.withContext

/**
 * 远程仓库基类: 把接口返回的 {"code","msg","data"} 转成 ApiResponse, 请求异常转成 code 为 null 的失败
 */
open class BaseRemoteRepository {

    /**
     * Builds a fresh client wrapper and service proxy on each call; all of them share one OkHttp
     * client.
     */
    fun createService(): ApiService = BaseRetrofitClient().create(ApiService::class.java)

    suspend fun <T> request(call: suspend () -> ApiResult<T>): ApiResponse<T> {
        return try {
            call().toResponse()
        } catch (e: Exception) {
            // Any exception becomes a failure with a null code, the exception's message and the
            // exception itself, which ResultBuilder routes to onException.
            ApiFailedResponse(null, e.message, e)
        }
    }

    /**
     * 在后台线程执行请求
     */
    suspend fun <T> safeApiCall(call: suspend () -> ApiResult<T>): ApiResponse<T> {
        return withContext(AppExecutors.instance.dispatcher) { request(call) }
    }
}
