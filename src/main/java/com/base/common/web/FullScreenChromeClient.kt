package com.base.common.web

import android.content.Context
import android.webkit.WebChromeClient

/**
 * Chrome client of the H5 pages; a page that plays HTML5 video full screen overrides
 * onShowCustomView and onHideCustomView to move the video view in and out of its layout.
 */
open class FullScreenChromeClient(protected val context: Context?) : WebChromeClient()
