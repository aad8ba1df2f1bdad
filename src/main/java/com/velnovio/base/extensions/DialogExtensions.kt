/*
 * Stretches a dialog's window to full size and sets the legacy immersive flags on its decor view.
 */
package com.velnovio.base.extensions

import android.app.Dialog
import android.view.View
import android.view.WindowManager

/**
 * 对话框的窗口设置
 */
object DialogExtensions {

    /**
     * 铺满屏幕并隐藏状态栏和导航栏, 在 show 之后调用
     */
    @JvmStatic
    fun applyFullScreen(dialog: Dialog) {
        // A dialog with no window is left unchanged.
        val window = dialog.window ?: return
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
