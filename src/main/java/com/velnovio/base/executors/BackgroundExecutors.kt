package com.velnovio.base.executors

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 在共享的后台线程池上执行, 不绑定任何页面的生命周期
 */
fun launchBackground(block: () -> Unit): Job = GlobalScope.launch(AppExecutors.instance.dispatcher) { block() }
