/*
 * One lazily created, synchronized singleton whose dispatcher is Dispatchers.IO; get() hands Java
 * callers the same instance.
 */
package com.velnovio.base.executors

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * 全局后台执行器, 网络请求等后台任务在 dispatcher 上执行
 */
class AppExecutors private constructor() {

    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    companion object {
        val instance: AppExecutors by lazy { AppExecutors() }

        @JvmStatic
        fun get(): AppExecutors = instance
    }
}
