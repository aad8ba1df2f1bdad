package com.velnovio.data_module.enitiy

/**
 * 埋点事件
 */
class EventReported(
    val appId: String? = null,
    val eventType: Int = 0,
    val extra: String? = null,
    val content: String? = null,
    val uid: Int? = null,
    val value: Int? = null,
)
