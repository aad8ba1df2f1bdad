/*
 * Sends praise requests that belong to no page. Each call launches a GlobalScope coroutine on
 * AppExecutors' dispatcher, runs the request there, then switches to the main thread so
 * resolveResponse can run the caller's block. Nothing cancels these coroutines, so the block can
 * run after the calling screen is gone.
 */
package com.velnovio.data_module.global

import com.velnovio.base.executors.AppExecutors
import com.velnovio.data_module.BaseRemoteRepository
import com.velnovio.data_module.ResultBuilder
import com.velnovio.data_module.api.ApiService
import com.velnovio.data_module.resolveResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 不依附页面的单次请求 (课堂内表扬), 结果在主线程交给 block
 */
class SingleRequest : BaseRemoteRepository() {

    /**
     * A getter, not a stored field, so createService runs again on every request.
     */
    private val service: ApiService get() = createService()

    fun requestPraise(courseId: String, uid: Int, block: ResultBuilder<Any>.() -> Unit) {
        GlobalScope.launch(AppExecutors.instance.dispatcher) {
            val resp = request { service.praise(mapOf("course_id" to courseId, "uid" to uid)) }
            withContext(Dispatchers.Main) { resolveResponse(resp, block) }
        }
    }

    fun requestPraiseList(courseId: String, uids: List<Int>, block: ResultBuilder<Any>.() -> Unit) {
        GlobalScope.launch(AppExecutors.instance.dispatcher) {
            // The whole uids list goes in one body under "uids", next to "course_id".
            val resp = request { service.praiseList(mapOf("course_id" to courseId, "uids" to uids)) }
            withContext(Dispatchers.Main) { resolveResponse(resp, block) }
        }
    }

    companion object {
        val instance: SingleRequest by lazy { SingleRequest() }
    }
}
