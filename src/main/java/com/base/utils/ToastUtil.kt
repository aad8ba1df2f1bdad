/*
 * Keeps the toast that is showing in a companion field. Every show method cancels that toast
 * first, then makes, shows and stores a new one, so messages replace each other instead of
 * queueing.
 */
package com.base.utils

import android.app.Activity
import android.content.Context
import android.widget.Toast

/**
 * One toast at a time: a new one replaces the one showing, and cancelToast hides it.
 */
class ToastUtil {
    companion object {
        /**
         * The toast currently showing. It is null before the first show and after cancelToast.
         */
        private var toast: Toast? = null

        /** The same methods, for callers that name them through INSTANCE. */
        @JvmField
        val INSTANCE = this

        fun showToast(context: Context?, text: String?, duration: Int) {
            // A null context shows nothing and leaves any current toast on screen.
            if (context == null) {
                return
            }
            toast?.cancel()
            // Built from the application context, so the stored toast refers to no activity.
            toast = Toast.makeText(context.applicationContext, text, duration).also { it.show() }
        }

        fun showToast(context: Context?, text: String?) {
            showToast(context, text, Toast.LENGTH_SHORT)
        }

        fun show(context: Context?, resId: Int, duration: Int) {
            if (context == null) {
                return
            }
            // Resolves the string resource here, then shows it like any text toast.
            showToast(context, context.getString(resId), duration)
        }

        fun showWithGravity(activity: Activity?, text: String?, duration: Int, gravity: Int) {
            if (activity == null) {
                return
            }
            toast?.cancel()
            // Unlike the other methods, this one makes the toast from the activity itself. The
            // gravity is applied with no x or y offset.
            toast = Toast.makeText(activity, text, duration).also {
                it.setGravity(gravity, 0, 0)
                it.show()
            }
        }

        fun show(context: Context?, text: String?, duration: Int, gravity: Int) {
            if (context == null) {
                return
            }
            toast?.cancel()
            toast = Toast.makeText(context.applicationContext, text, duration).also {
                it.setGravity(gravity, 0, 0)
                it.show()
            }
        }

        fun cancelToast() {
            toast?.cancel()
            // Cleared so that a later show has nothing to cancel.
            toast = null
        }
    }
}
