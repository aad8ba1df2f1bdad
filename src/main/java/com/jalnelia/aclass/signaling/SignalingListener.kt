package com.jalnelia.aclass.signaling

/**
 * Handles KV changes announced while in the room, for the key ids it claims.
 */
interface SignalingListener {
    fun isPraiseCode(code: Int): Boolean

    fun onPraise(type: Int, key: Int, bs: ByteArray?)
}
