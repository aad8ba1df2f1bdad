package com.jalnelia.aclass.signaling.sync

import com.jalnelia.aclass.signaling.SignalingContext
import com.jalnelia.aclass.signaling.SyncSignalingListener

/**
 * Routes the KV values of the entering sync to the handler that claims their key: praise keys to
 * SyncPraiseHandler.
 */
class SyncSignaling(host: SignalingContext?) {
    private val listeners = mutableListOf<SyncSignalingListener>(SyncPraiseHandler(host))

    fun isHandledKey(key: Int): Boolean = listeners.any { it.isPraiseCode(key) }

    fun handleKv(type: Int, key: Int, bs: ByteArray?) {
        listeners.filter { it.isPraiseCode(key) }.forEach { it.onPraise(type, key, bs) }
    }

    fun release() {
        listeners.clear()
    }
}
