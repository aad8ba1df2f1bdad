/*
 * Router extensions that open fragment targets through SingleFragmentActivity and pass everything
 * else to ARouter's normal navigation. @JvmOverloads lets Java call navigate without a bundle.
 */
package com.base.common.extensions

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.launcher.ARouter
import com.base.activity.SingleFragmentActivity

/**
 * 按路由打开页面: 页面是 fragment 时放进 SingleFragmentActivity 打开, 否则照常跳转
 */
@JvmOverloads
fun ARouter.navigate(context: Context, path: String, bundle: Bundle? = null) {
    val postcard = build(path).with(bundle)
    try {
        // completion looks up the path and fills in the route's type, throwing
        // NoRouteFoundException when nothing matches.
        LogisticsCenter.completion(postcard)
    } catch (e: NoRouteFoundException) {
        // 找不到的路由交给 ARouter 自己处理 (降级或提示)
        postcard.navigation(context)
        return
    }
    if (postcard.type == RouteType.FRAGMENT) {
        // Only the path and bundle travel on; the activity builds the route again and sets the
        // bundle as the fragment's arguments.
        SingleFragmentActivity.start(context, path, bundle)
    } else {
        postcard.navigation(context)
    }
}

/**
 * 打开页面并等它的结果 (requestCode), context 不是 Activity 时只打开
 */
fun ARouter.navigateForResult(context: Context, path: String, requestCode: Int) {
    val postcard = build(path)
    // Navigation with a request code needs an Activity; from any other context the result cannot
    // come back.
    if (context is Activity) {
        postcard.navigation(context, requestCode)
    } else {
        postcard.navigation(context)
    }
}

/**
 * H5 页面打开另一个页面 (如 /pxx/h5page)
 */
fun openPage(router: ARouter, context: Context, path: String, bundle: Bundle?) {
    router.navigate(context, path, bundle)
}
