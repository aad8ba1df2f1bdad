/*
 * Starts activity-result requests at any point in the activity's life by registering straight with
 * its registry under a fresh key, then unregistering when the result arrives.
 */
package com.velnovio.base.extensions

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import java.util.concurrent.atomic.AtomicInteger

/**
 * This process-wide counter gives every registration its own key, such as launch_once_1 and then
 * launch_once_2, so concurrent requests never collide.
 */
private val nextRequest = AtomicInteger()

/**
 * 随时可发起的一次性请求: 结果回来后即注销
 */
internal fun <I, O> ComponentActivity.launchOnce(contract: ActivityResultContract<I, O>, input: I, callback: (O) -> Unit) {
    // The variable is declared before register so that the callback can unregister the very
    // launcher it belongs to.
    var launcher: ActivityResultLauncher<I>? = null
    launcher = activityResultRegistry.register("launch_once_" + nextRequest.incrementAndGet(), contract) { result ->
        launcher?.unregister()
        callback(result)
    }
    launcher.launch(input)
}

/**
 * 打开页面并接收其结果
 */
fun ComponentActivity.launchForResult(intent: Intent, callback: ActivityResultCallback<ActivityResult>) {
    launchOnce(ActivityResultContracts.StartActivityForResult(), intent) { callback.onActivityResult(it) }
}
