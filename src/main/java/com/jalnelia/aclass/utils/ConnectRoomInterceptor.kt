/*
 * Routing interceptor that pauses navigation to the two course activity paths when the course
 * carries tips. The tips are shown in a dialog on the main activity. The positive button continues
 * the route and the negative button interrupts it. Other paths, empty tips or a missing main
 * activity continue at once. If the activity is destroyed first, the dialog is dismissed, and its
 * lifecycle observer is removed whenever the dialog closes.
 */
package com.jalnelia.aclass.utils

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.base.view.CommonDialog
import com.huomiao.ameeting.R
import com.velnovio.data_module.enitiy.ConnectCourse
import com.velnovio.utils.ThreadUtils
import com.jalnelia.aclass.YKApplication
import com.jalnelia.aclass.activity.MainActivity

/**
 * ClassName   ConnectRoomInterceptor
 * @description 拦截器
 */
@Interceptor(name = "connectRoom", priority = 5)
class ConnectRoomInterceptor : IInterceptor {

    override fun init(context: Context?) {
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        // A null postcard returns without calling the callback, so that route is neither continued
        // nor interrupted.
        if (postcard == null) {
            return
        }
        if (postcard.path == "/pxx/activity/CourseActivity"
            || postcard.path == "/pxx/activity/CourseActivityForHD") {
            val course = postcard.extras.getSerializable("courseInfo") as ConnectCourse
            val application = YKApplication.the()
            val mainActivity = application.getMainActivity() as MainActivity?
            if (!TextUtils.isEmpty(course.tips) && mainActivity != null) {
                // The dialog is built inside runOnUiThread, and the callback stays pending until a
                // button is pressed.
                ThreadUtils.runOnUiThread(Runnable {
                    val dialog = CommonDialog(mainActivity, R.style.CommonDialog)
                    dialog.setMessage(course.tips)
                    dialog.setPositiveButton(
                        View.OnClickListener {
                            callback?.onContinue(postcard)
                            dialog.dismiss()
                        },
                    )
                    dialog.setNegativeButton(
                        View.OnClickListener {
                            callback?.onInterrupt(null)
                            dialog.dismiss()
                        },
                    )
                    dialog.show()
                    val observer = object : DefaultLifecycleObserver {
                        // A dialog closed by this path calls neither onContinue nor onInterrupt.
                        override fun onDestroy(owner: LifecycleOwner) {
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                        }
                    }
                    mainActivity.lifecycle.addObserver(observer)
                    // Once the dialog closes the activity no longer needs to hold it.
                    dialog.setOnDismissListener { mainActivity.lifecycle.removeObserver(observer) }
                })
            } else {
                callback?.onContinue(postcard)
            }
        } else {
            callback?.onContinue(postcard)
        }
    }
}
