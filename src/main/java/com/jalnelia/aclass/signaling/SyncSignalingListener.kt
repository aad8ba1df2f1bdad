package com.jalnelia.aclass.signaling

/**
 * Handles the KV values delivered by the sync on entering, for the key ids it claims.
 */
interface SyncSignalingListener {
    fun isPraiseCode(code: Int): Boolean

    fun onPraise(type: Int, key: Int, bs: ByteArray?)
}
