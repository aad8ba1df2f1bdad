/*
 * Owns one BridgeWebView from setup until release. setup must come first: it stores the view and
 * context, applies settings, installs the client that createChromeClient returns, and routes
 * bridge messages to the listener. Every other call does nothing while no view is stored,
 * including after release.
 */
package com.base.common.web

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.base.common.web.listener.JsMsgListener
import com.github.lzyzsd.jsbridge.BridgeWebView

/**
 * 管理一个 H5 页面的 WebView: 设置, 客户端, JS 桥 (页面发来的消息交给 JsMsgListener), 加载,
 * 返回键回退网页历史, 释放.
 */
open class WebViewController {
    private var webView: BridgeWebView? = null
    private var context: Context? = null
    private var jsMsgListener: JsMsgListener? = null

    fun setup(webView: BridgeWebView, context: Context, debug: Boolean) {
        this.webView = webView
        this.context = context
        setupSettings(webView, debug)
        webView.webChromeClient = createChromeClient(context)
        // The listener and context are read when a message arrives, so setJsMsgListener may be
        // called after setup; messages that arrive after release reach no one.
        webView.setDefaultHandler { data, function ->
            jsMsgListener?.onMessage(data, function, this.context)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    open fun setupSettings(bridgeWebView: BridgeWebView?, debug: Boolean) {
        // This is a static switch that applies to every WebView in the process, and it is set even
        // when the view is null.
        WebView.setWebContentsDebuggingEnabled(debug)
        val settings = bridgeWebView?.settings ?: return
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // Media may start playing without a user gesture.
        settings.mediaPlaybackRequiresUserGesture = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    open fun createChromeClient(context: Context?): WebChromeClient {
        return FullScreenChromeClient(context)
    }

    fun setWebViewClient(client: BaseWebViewClient) {
        webView?.webViewClient = client
    }

    fun setJsMsgListener(listener: JsMsgListener) {
        jsMsgListener = listener
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    /**
     * Back goes back in the page's history while there is one.
     */
    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        val view = webView ?: return false
        if (keyCode == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
            view.goBack()
            return true
        }
        return false
    }

    fun release() {
        webView?.let {
            it.stopLoading()
            (it.parent as? android.view.ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
        jsMsgListener = null
        context = null
    }
}
