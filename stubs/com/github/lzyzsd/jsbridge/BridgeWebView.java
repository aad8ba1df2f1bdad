/*
 * Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served only by JitPack): a WebView whose pages
 * talk to native code. Each page gets window.WebViewJavascriptBridge with
 * send(data, responseCallback) and callHandler(name, data, responseCallback); a message goes to the
 * handler registered under its name, or to the default handler, on the main thread, and the
 * handler's answer comes back to the page's callback.
 */
package com.github.lzyzsd.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    /**
     * The name the native side is reachable under from JavaScript.
     */
    public static final String INTERFACE_NAME = "_nativeBridge";

    private static final String BRIDGE_SCRIPT = "javascript:(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var callbacks = {}; var next = 1;"
            + "function post(name, data, cb) { var id = '';"
            + "  if (cb) { id = 'cb_' + (next++); callbacks[id] = cb; }"
            + "  " + INTERFACE_NAME + ".send(name, typeof data === 'string' ? data : JSON.stringify(data), id); }"
            + "window.WebViewJavascriptBridge = {"
            + "  send: function(data, cb) { post('', data, cb); },"
            + "  callHandler: function(name, data, cb) { post(name, data, cb); },"
            + "  _answer: function(id, data) { var cb = callbacks[id]; delete callbacks[id]; if (cb) { cb(data); } }"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    void injectBridge() {
        loadUrl(BRIDGE_SCRIPT);
    }

    /**
     * What the page's bridge object calls; JavaScript runs it on a binder thread.
     */
    public class NativeSide {
        @JavascriptInterface
        public void send(String handlerName, String data, String callbackId) {
            main.post(() -> {
                BridgeHandler handler = handlerName == null || handlerName.isEmpty()
                        ? defaultHandler : handlers.get(handlerName);
                if (handler == null) {
                    return;
                }
                handler.handler(data, answer -> {
                    if (callbackId != null && !callbackId.isEmpty()) {
                        loadUrl("javascript:WebViewJavascriptBridge._answer('" + callbackId + "', "
                                + JSONObject.quote(answer == null ? "" : answer) + ");");
                    }
                });
            });
        }
    }
}
