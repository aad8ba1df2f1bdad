package com.base.common.web.listener;

import android.content.Context;

import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * Receives the messages an H5 page sends over the JS bridge.
 */
public interface JsMsgListener {
    void onMessage(String msg, CallBackFunction function, Context context);
}
