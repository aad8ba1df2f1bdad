/*
 * Hosts a single bridge-enabled WebView page with an optional title bar and back button,
 * configured from fragment arguments. initViews finds the views and builds a WebViewController
 * with zoom enabled, a chrome client that swaps the WebView for a fullscreen video container, an
 * SSL-rejecting web client and the default JS message listener. applyArguments then loads the url
 * and sets up the title bar. The fullscreen callbacks share customView, customViewCallback and
 * savedLayoutParams, and undo each other's window flags, orientation and padding changes, so they
 * must come in show-then-hide pairs. destroy releases the controller.
 */
package com.base.common.web.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.http.SslError
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.common.CommonIds
import com.base.common.CommonLayouts
import com.base.common.log.LogUtils
import com.base.common.web.BaseWebViewClient
import com.base.common.web.FullScreenChromeClient
import com.base.common.web.WebViewController
import com.base.common.web.listener.impl.DefaultJsMsgListener
import com.base.fragment.BaseFragment
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.velnovio.base.extensions.hideView
import com.velnovio.base.extensions.setViewVisible
import com.velnovio.base.extensions.showView
import com.velnovio.proxy.AppServices
import com.velnovio.proxy.web.WebPage
import com.velnovio.utils.statusbar.StatusBarUtils

/**
 * 较为单一的Webview界面
 */
open class BaseWebViewFragment : BaseFragment(), WebPage {
    // 视频全屏所需
    private var customView: View? = null
    /**
     * Kept from onShowCustomView so that onHideCustomView can tell WebView the fullscreen view is
     * gone.
     */
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Stretched to match parent in fullscreen; its normal layout params are parked in
     * savedLayoutParams meanwhile.
     */
    private var contentView: View? = null
    /**
     * Set on every onShowCustomView and restored, not cleared, by onHideCustomView.
     */
    private var savedLayoutParams: ViewGroup.LayoutParams? = null
    private var webView: BridgeWebView? = null
    private var titleView: TextView? = null
    private var backButton: View? = null
    private var title: String? = null
    private var titleContainer: RelativeLayout? = null
    /**
     * Stays null when the layout has no web_view, and every later use checks for that.
     */
    private var webViewController: WebViewController? = null

    /**
     * 位于标题栏左边的title
     */
    private var leftTitleView: TextView? = null
    /**
     * Holds the fullscreen video view and is shown only while customView is set.
     */
    private var videoContainer: FrameLayout? = null
    /**
     * Also read by SslErrorWebViewClient through its fragment reference.
     */
    private val logTag = "BaseWebViewFragment"

    /**
     * 设置WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // Needs webView to be found first, so initViews calls this only after looking up the web,
        // content and video views.
        if (null != webView) {
            webViewController = object : WebViewController() {
                // Keeps the base settings and only adds zoom support on top of them.
                override fun setupSettings(bridgeWebView: BridgeWebView?,
                                             debug: Boolean) {
                    super.setupSettings(bridgeWebView, debug)
                    val webSettings = bridgeWebView?.settings
                    webSettings?.setSupportZoom(true)
                }

                override fun createChromeClient(context: Context?): WebChromeClient {
                    return object : FullScreenChromeClient(context) {
                        /**
                         * The WebView is shown again even when no custom view is active. The rest
                         * of the teardown runs only if one is.
                         */
                        override fun onHideCustomView() {
                            if (webView != null)
                                showView(webView)
                            if (customView == null)
                                return
                            if (customView != null) {
                                hideView(customView)
                            }
                            if (videoContainer != null) {
                                hideView(videoContainer)
                            }
                            if (videoContainer != null) {
                                videoContainer!!.removeView(customView)
                            }
                            if (customViewCallback != null) {
                                customViewCallback!!.onCustomViewHidden()
                            }
                            // Clearing it lets the next onShowCustomView pass its
                            // one-view-at-a-time guard.
                            customView = null
                            if (activity != null) {
                                // Orientation goes back to unspecified rather than to any value
                                // the Activity had before landscape was forced.
                                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                            }
                            if (activity != null && activity!!.window != null) {
                                activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                            }
                            if (activity != null && activity!!.window != null) {
                                activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                            }
                            super.onHideCustomView()
                            // Adds back the status bar height that onShowCustomView took away.
                            // With paddingTop 0 and a 24 px status bar, show leaves -24 and hide
                            // returns it to 0, so an unpaired call leaves the padding shifted.
                            if (isImmersive()) {
                                val container = paddingContainer
                                if (container != null) {
                                    container.setPadding(
                                        container.paddingLeft,
                                        container.paddingTop + StatusBarUtils.getStatusBarHeight(container.context),
                                        container.paddingRight,
                                        container.paddingBottom
                                    )
                                }
                            }

                            if (savedLayoutParams != null) {
                                if (contentView != null) {
                                    contentView!!.layoutParams = savedLayoutParams
                                }
                            }
                        }

                        override fun onShowCustomView(
                            view: View?,
                            callback: WebChromeClient.CustomViewCallback?) {
                            // The base handler runs before the guard, so it also sees a second
                            // view that is then rejected.
                            super.onShowCustomView(view, callback)
                            // if a view already exists then immediately terminate the new one
                            if (customView != null) {
                                callback?.onCustomViewHidden()
                                return
                            }
                            customView = view
                            showView(videoContainer)
                            if (videoContainer != null) {
                                videoContainer!!.addView(customView)
                            }
                            customViewCallback = callback
                            if (webView != null) {
                                hideView(webView)
                            }
                            // Window flags are swapped in the reverse order of onHideCustomView:
                            // FORCE_NOT_FULLSCREEN is dropped, then FULLSCREEN is added.
                            if (activity != null && activity!!.window != null) {
                                activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                            }
                            if (activity != null && activity!!.window != null) {
                                activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                            }
                            if (activity != null) {
                                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            }
                            if (isImmersive()) {
                                val container = paddingContainer
                                if (container != null) {
                                    container.setPadding(
                                        container.paddingLeft,
                                        container.paddingTop - StatusBarUtils.getStatusBarHeight(container.context),
                                        container.paddingRight,
                                        container.paddingBottom
                                    )
                                }
                            }
                            // The old params must be saved before the replacement, since
                            // onHideCustomView restores contentView from them. -1 is MATCH_PARENT
                            // for both width and height.
                            savedLayoutParams = if (contentView != null) contentView!!.layoutParams else null
                            if (contentView != null) {
                                contentView!!.layoutParams = FrameLayout.LayoutParams(-1, -1)
                            }
                        }
                    }
                }
            }

            // Setup is skipped without a context, yet the web client and JS listener below are
            // still attached.
            val context = getContext()
            if (context != null && webViewController != null) {
                webViewController !!.setup(
                    webView !!, context,
                    AppServices.isDebug()
                )
            }
            if (null != webViewController)
                // SSL errors cancel the load through this client. The same WebView goes in as both
                // arguments.
                webViewController !!.setWebViewClient(
                    SslErrorWebViewClient(
                        webView !!,
                        webView !!, this))
            if (null != webViewController)
                // Routes bridge messages through BaseJsMsgListener's cmd dispatch with the default
                // hooks.
                webViewController !!.setJsMsgListener(DefaultJsMsgListener())
        }
    }

    /**
     * 关闭界面
     */
    open fun closePage() {
        // Finishes the whole host Activity, not just this fragment. The back button calls this,
        // and subclasses may override it.
        mActivity.finish()
    }

    protected fun getContentView(): View? {
        return contentView
    }

    fun getWebViewController(): WebViewController? {
        return webViewController
    }

    /**
     * Extends the base client with error logging and refuses pages that raise SSL errors.
     */
    class SslErrorWebViewClient constructor(
        webView: BridgeWebView,
        bridgeWebView: BridgeWebView,
        private val fragment: BaseWebViewFragment
    ) : BaseWebViewClient(webView) {

        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            LogUtils.info("H5PageFragment", "onReceivedError errorCode:$errorCode")
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError) {
            LogUtils
                .error(fragment.logTag,
                    "onReceivedSslError  url: " + error.url + "error code : " + error.primaryError)
            // Cancel is applied to every SSL error kind, after the url and primary error code are
            // logged.
            handler?.cancel()
        }
    }

    override fun getLayoutId(): Int {
        return CommonLayouts.fragment_base_web_view
    }

    /**
     * The controller is released before the base teardown runs.
     */
    override fun destroy() {
        if (webViewController != null) {
            webViewController !!.release()
        }
        super.destroy()
    }

    /**
     * Acts only on views and the controller that initViews set. Before that they are null, and
     * each matching step is skipped.
     */
    override fun applyArguments() {
        val args = arguments
        if (args != null) {
            val url = args.getString("url")
            //设置webview显示链接
            if (!TextUtils.isEmpty(url)) {
                // isEmpty is false only for a non-null, non-empty string, which makes url non-null
                // below. A missing or empty url loads nothing.
                if (null != webViewController)
                    webViewController !!.loadUrl(url !!)
            }
            title = args.getString("title")
            if (!TextUtils.isEmpty(title)) {
                if (titleView != null)
                    titleView !!.setText(title)
            }
            // An absent key means shown; DefaultJsMsgListener.openH5Page passes false unless
            // showNav is "1". Once hidden, nothing here shows the container again.
            val titleShow = args.getBoolean("show_title_container_view", true)
            if (!titleShow) {
                hideView(titleContainer)
            }
            //是否显示后退按钮
            val back = args.getBoolean("h5_show_back", true)
            if (null != backButton)
                // The back button stays visible when h5_show_back is absent.
                setViewVisible(backButton, back)
            //设置标题栏左边展示的文字
            val leftTitle = args.getString("param_h5_left_title")
            if (!TextUtils.isEmpty(leftTitle)) {
                if (null != leftTitleView) {
                    showView(leftTitleView)
                    leftTitleView !!.setText(leftTitle)
                }
            } else {
                //为空就隐藏掉
                hideView(leftTitleView)
            }
        }
    }

    override fun initViews(view: View) {
        // The host window is made hardware accelerated before the WebView is configured.
        if (null != activity && null != activity !!.window) {
            activity !!.window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        contentView = view.findViewById(CommonIds.content_view)
        webView = view.findViewById(CommonIds.web_view)
        videoContainer = view.findViewById(CommonIds.video_container)
        // Runs after contentView, webView and videoContainer are found, because the controller
        // setup and fullscreen callbacks read them. The title views are not used there and are
        // looked up afterwards.
        initWebView()
        titleView = view.findViewById(CommonIds.title_view)
        leftTitleView = view.findViewById(CommonIds.left_title_view)
        backButton = view.findViewById(CommonIds.back_button)
        if (backButton != null) {
            backButton !!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    closePage()
                }
            })
        }
        titleContainer = view.findViewById(CommonIds.title_container)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Returns false without a controller, leaving the key to the host. Otherwise the
        // controller decides whether it consumed the key.
        return null != webViewController && webViewController !!.onKeyUp(keyCode, event)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
