/*
 * Reacts only to the connectivity-change broadcast action and reports NetUtils.isNetworkConnected
 * to the optional callback as onConnected or onDisconnected. Other intents and a null callback are
 * ignored.
 */
package com.jalnelia.aclass.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils

/**
 * ClassName   NetworkChangeReceiver
 * @description 网络状态监听
 */
class NetworkChangeReceiver(private val callback: NetworkStateCallback?) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (TextUtils.equals("android.net.conn.CONNECTIVITY_CHANGE", intent.action)) {
            if (NetUtils.isNetworkConnected(context)) {
                callback?.onConnected()
            } else {
                callback?.onDisconnected()
            }
        }
    }

    interface NetworkStateCallback {
        fun onConnected()
        fun onDisconnected()
    }
}
