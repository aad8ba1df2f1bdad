/*
 * Wraps one ApiResponse and runs each registered callback at once, during registration, when the
 * response matches its branch. failed() is the common gate for every failure branch and consults
 * the optional shouldHandle filter. The top-level helpers build a builder from a response and
 * apply a configuration block to it. The LiveData extensions do the same for each value a
 * ViewModel publishes.
 */
package com.velnovio.data_module

import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.velnovio.data_module.enitiy.ApiFailedResponse
import com.velnovio.data_module.enitiy.ApiResponse
import com.velnovio.data_module.enitiy.ApiSuccessResponse

/**
 * 请求结果的处理器: 持有一次请求的结果, 注册的回调按结果立即执行
 *
 * onSuccess 在成功时收到 data; onError 在失败时收到 code、message (请求异常时 code 为 null,
 * 并带上异常); shouldHandle 返回 false 时不再分发失败结果
 */
class ResultBuilder<T>(val response: ApiResponse<T>) {

    /**
     * Must be set before any onError or onException call, because those run immediately; set
     * later, it filters nothing already dispatched.
     */
    private var shouldHandle: ((Int?, String?, Throwable?) -> Boolean)? = null

    fun onSuccess(block: (T?) -> Unit) {
        if (response is ApiSuccessResponse) {
            block(response.data)
        }
    }

    /**
     * 失败回调, 返回值表示是否已处理
     */
    fun onError(block: (Int?, String?, Throwable?) -> Boolean) {
        // Receives both server errors and exceptions; a server error arrives with a null
        // throwable.
        failed()?.let { block(it.code, it.message, it.throwable) }
    }

    /**
     * 服务端返回的错误
     */
    fun onError(block: (Int?, String?) -> Unit) {
        // Only server-reported errors pass: code 24 with its msg reaches the block, while an
        // exception failure with a null code is skipped.
        failed()?.takeIf { it.throwable == null }?.let { block(it.code, it.message) }
    }

    /**
     * 请求异常
     */
    fun onException(block: (Throwable?) -> Unit) {
        // The counterpart of the two-argument onError, so each failure reaches exactly one of
        // them.
        failed()?.takeIf { it.throwable != null }?.let { block(it.throwable) }
    }

    fun shouldHandle(block: (Int?, String?, Throwable?) -> Boolean) {
        shouldHandle = block
    }

    /**
     * 不区分成功失败, 收到结果本身
     */
    fun onResult(block: (ApiResponse<T>) -> Unit) {
        block(response)
    }

    private fun failed(): ApiFailedResponse<T>? {
        // A success yields null; with no filter every failure passes. Otherwise the filter must
        // return true: a filter returning code != 7 drops token-expiry failures from all branches.
        val failed = response as? ApiFailedResponse ?: return null
        val handle = shouldHandle ?: return failed
        return if (handle(failed.code, failed.message, failed.throwable)) failed else null
    }
}

fun <T> resolveResponse(response: ApiResponse<T>, block: ResultBuilder<T>.() -> Unit) {
    ResultBuilder(response).block()
}

/**
 * token 登录的结果, 失败 code 7 表示 token 已失效
 */
fun <T> resolveResponseWithToken(response: ApiResponse<T>, block: ResultBuilder<T>.() -> Unit) {
    resolveResponse(response, block)
}

fun <T> ApiResponse<T>.handleResult(block: ResultBuilder<T>.() -> Unit) {
    resolveResponse(this, block)
}

fun <T> LiveData<ResultBuilder<T>>.observeResult(owner: LifecycleOwner, block: ResultBuilder<T>.() -> Unit) {
    // Null values are skipped. LiveData redelivers its latest value to a newly active observer, so
    // the callbacks can run again, for example after a configuration change.
    observe(owner, Observer { it?.block() })
}

fun <T> LiveData<ResultBuilder<T>>.observe(owner: LifecycleOwner, block: ResultBuilder<T>.() -> Unit) {
    // Only forwards to observeResult.
    observeResult(owner, block)
}
