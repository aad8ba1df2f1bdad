/*
 * Gson fills ApiResult, and toResponse splits it by code into a success or a failure.
 * BaseRemoteRepository builds the remaining failures, from exceptions, with a throwable attached.
 */
package com.velnovio.data_module.enitiy

import java.io.Serializable

/**
 * 接口请求结果: 成功带 data, 失败带 code 与 message
 */
sealed class ApiResponse<T> : Serializable {
    open val data: T? = null
}

class ApiSuccessResponse<T>(override val data: T?) : ApiResponse<T>()

/**
 * code 为服务端返回的错误码; 请求异常时 code 为 null, throwable 为异常
 */
class ApiFailedResponse<T>(
    val code: Int?,
    val message: String?,
    val throwable: Throwable? = null
) : ApiResponse<T>()

/**
 * 服务端返回的外层结构 {"code":0,"msg":"","data":{}}, code 为 0 表示成功
 */
class ApiResult<T> {
    /**
     * A reply without a code field keeps -1 and so counts as a failure.
     */
    var code: Int = -1
    var msg: String? = null
    var data: T? = null

    fun toResponse(): ApiResponse<T> =
        if (code == 0) ApiSuccessResponse(data) else ApiFailedResponse(code, msg)
}
