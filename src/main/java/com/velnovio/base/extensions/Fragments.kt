/*
 * Fragment shortcuts that forward to the hosting activity's one-shot launcher, so a request can
 * start at any point in the fragment's life.
 */
package com.velnovio.base.extensions

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment

/**
 * 申请一项权限, 回调是否已授予
 */
fun Fragment.requestPermission(permission: String, callback: Consumer<Boolean>) {
    // requireActivity throws if the fragment is not attached.
    requireActivity().launchOnce(ActivityResultContracts.RequestPermission(), permission) { callback.accept(it) }
}

/**
 * 从页面打开另一个页面并接收其结果
 */
fun Fragment.startForResult(intent: Intent, callback: ActivityResultCallback<ActivityResult>) {
    requireActivity().launchForResult(intent, callback)
}
