/*
 * Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served only by JitPack): native code that
 * handles the messages a page sends over the bridge.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
