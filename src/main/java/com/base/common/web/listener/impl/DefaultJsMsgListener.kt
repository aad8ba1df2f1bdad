/*
 * Supplies concrete hooks for BaseJsMsgListener's dispatch, turning bridge commands into Android
 * actions. These are badge counts pushed to the host Activity, routing delegated to
 * WebCommandService, new H5 pages opened through ARouter, and finishing the current Activity. Each
 * acting hook reads its own keys from the same JSONObject and may throw, leaving the catch in
 * onMessage to absorb it. The Bundle built by openH5Page uses the same keys that
 * BaseWebViewFragment.applyArguments reads.
 */
package com.base.common.web.listener.impl

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.extensions.openPage
import com.base.common.web.listener.AngleMarkListener
import com.base.utils.JsonUtils
import com.velnovio.data_module.enitiy.JSCommandPageFinishData
import com.velnovio.proxy.AppServices
import com.velnovio.proxy.web.WebCommandService
import org.json.JSONException
import org.json.JSONObject

/**
 * Base behaviour for the bridge. Only updateCount, handleRoute, openH5Page and handlePageFinish act; the other hooks
 * are intentionally empty so subclasses override only what they need.
 */
open class DefaultJsMsgListener : BaseJsMsgListener() {
    override fun onCommandEleven(context: Context?, jsonObject: JSONObject) {
    }

    override fun onCommandTen(context: Context?, jsonObject: JSONObject) {
    }

    override fun onCommandThree(context: Context?, jsonObject: JSONObject) {
    }

    override fun onTypeOne(context: Context?, jsonObject: JSONObject) {
    }

    override fun onCommandTwo(context: Context?, jsonObject: JSONObject) {
    }

    @Throws(JSONException::class)
    override fun updateCount(context: Context?, jsonObject: JSONObject) {
        // A null context ends the update silently. A non-null context that is not an Activity
        // throws ClassCastException at the cast, which onMessage catches.
        if (null == context)
            return
        val activity = context as Activity?
        if (activity is AngleMarkListener) {
            // "count" is only read when the Activity implements AngleMarkListener, so other hosts
            // ignore messages without it. Example: {"cmd":4,"count":3} calls
            // onAngleMarkChanged(3).
            val count = jsonObject.getInt("count")
            activity.onAngleMarkChanged(count)
        }
    }

    override fun onTypeTwo(context: Context?, jsonObject: JSONObject) {

    }

    override fun onTypeThree(context: Context?, jsonObject: JSONObject) {

    }

    override fun onTypeFour(context: Context?, jsonObject: JSONObject) {

    }

    @Throws(JSONException::class)
    override fun handleRoute(context: Context?, jsonObject: JSONObject) {
        // Only type 1 is forwarded, with the whole object and a possibly null context. A missing
        // type or any other value does nothing, and a non-numeric type throws.
        if (jsonObject.has("type")) {
            val type = jsonObject.getInt("type")
            if (type == 1) {
                AppServices.getService(WebCommandService::class.java).handleCommand(context, jsonObject)
            }
        }
    }

    override fun onCommandSix(context: Context?, jsonObject: JSONObject) {

    }

    override fun onCommandMinusOne(context: Context?, jsonObject: JSONObject) {
    }

    /**
     * 处理H5中的页面跳转
     */
    @Throws(JSONException::class)
    override fun openH5Page(context: Context?, jsonObject: JSONObject) {
        // A missing "url" throws JSONException here, so nothing is opened.
        val url = jsonObject.getString("url")
        val showNav: String
        var title = ""
        // getString turns a number into text, so showNav 1 and "1" both show the title bar. An
        // absent key becomes "0", which hides it.
        showNav = if (jsonObject.has("showNav")) {
            jsonObject.getString("showNav")
        } else {
            "0"
        }
        if (jsonObject.has("bcNavTitle")) {
            title = jsonObject.getString("bcNavTitle")
        }
        val args = Bundle()
        args.putString("url", url)
        args.putBoolean("show_title_container_view", showNav == "1")
        args.putString("title", title)
        // The arguments are still built when context is null, but no page is opened.
        if (context != null) {
            openPage(
                ARouter.getInstance(),
                context, "/pxx/h5page", args)
        }
    }

    override fun onUnknownCommand(context: Context?, jsonObject: JSONObject) {

    }

    /**
     * 关闭指定页面
     */
    override fun handlePageFinish(context: Context?, jsonObject: JSONObject) {
        // The page closed does not depend on the parsed data. Only an Activity context is
        // finished; any other context, or null, leaves everything open.
        val finishData = JsonUtils.fromJson(jsonObject.opt("data").toString(), JSCommandPageFinishData::class.java)
        finishData.component1()
        finishData.getTarget()
        (context as? Activity)?.finish()
    }
}
