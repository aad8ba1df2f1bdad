package com.jalnelia.aclass.signaling.real

import com.jalnelia.aclass.signaling.SignalingContext
import com.jalnelia.aclass.signaling.SignalingListener

/**
 * Routes live KV changes to the handler that claims their key: praise keys to RealPraiseHandler.
 */
class RealSignaling(host: SignalingContext?) {
    private val listeners = mutableListOf<SignalingListener>(RealPraiseHandler(host))

    fun isHandledKey(key: Int): Boolean = listeners.any { it.isPraiseCode(key) }

    fun handleKv(type: Int, key: Int, bs: ByteArray?) {
        listeners.filter { it.isPraiseCode(key) }.forEach { it.onPraise(type, key, bs) }
    }

    fun release() {
        listeners.clear()
    }
}
