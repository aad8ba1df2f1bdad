/*
 * A single process-wide mutable limit, readable and reassignable from anywhere.
 */
package com.jalnelia.rtc.constant

/**
 * 自定义数据 (表扬等) 一条消息最多带的条目数, 多出的分多条发送
 */
object MsgBatchConfig {
    var batchSize: Int = 20
}
