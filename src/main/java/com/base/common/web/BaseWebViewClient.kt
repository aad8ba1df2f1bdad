package com.base.common.web

import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient

/**
 * Web view client of the H5 pages: keeps the JS bridge on every page; pages override the error
 * hooks.
 */
open class BaseWebViewClient(webView: BridgeWebView) : BridgeWebViewClient(webView)
