/*
 * Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served only by JitPack): the answer to one
 * bridge message, handed back to the page's callback.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
