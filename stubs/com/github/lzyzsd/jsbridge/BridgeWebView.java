/*
 * Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served only by JitPack): a WebView whose pages
 * talk to native code. Each page gets window.WebViewJavascriptBridge with send(data, responseCallback);
 * a message goes to the default handler on the main thread, and an answer the handler gives comes
 * back to the page's callback.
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

public class BridgeWebView extends WebView {

    /**
     * The name the native side is reachable under from JavaScript.
     */
    public static final String INTERFACE_NAME = "_nativeBridge";

    /**
     * The page gets only send and _answer. The library's bridge also offers callHandler,
     * registerHandler and init, and it routes messages by handler name. Here every message goes to
     * the default handler, and native code cannot call into the page.
     */
    private static final String BRIDGE_SCRIPT = "javascript:(function() {"
            + "if (window.WebViewJavascriptBridge) { return; }"
            + "var callbacks = {}; var next = 1;"
            + "window.WebViewJavascriptBridge = {"
            + "  send: function(data, cb) { var id = '';"
            + "    if (cb) { id = 'cb_' + (next++); callbacks[id] = cb; }"
            + "    " + INTERFACE_NAME + ".send(typeof data === 'string' ? data : JSON.stringify(data), id); },"
            + "  _answer: function(id, data) { var cb = callbacks[id]; delete callbacks[id]; if (cb) { cb(data); } }"
            + "};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));"
            + "})();";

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

    void injectBridge() {
        loadUrl(BRIDGE_SCRIPT);
    }

    /**
     * What the page's bridge object calls; JavaScript runs it on a binder thread.
     */
    public class NativeSide {
        @JavascriptInterface
        public void send(String data, String callbackId) {
            main.post(() -> {
                BridgeHandler handler = defaultHandler;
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
