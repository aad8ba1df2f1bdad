/*
 * Listens to every global layout of the window and sizes the content view so that it ends at the
 * bottom of the visible frame.
 */
package com.velnovio.base.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Keeps a page's content above the soft keyboard where the window does not resize for it: the
 * content view's height follows the visible part of the window.
 */
object ContentViewHelper {

    fun adapt(contentView: View?, activity: Activity?) {
        val view = contentView ?: return
        val decor = activity?.window?.decorView ?: return
        // This value is kept across layouts, so the view is resized only when the visible height
        // changes.
        var lastVisibleHeight = 0
        decor.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect()
            decor.getWindowVisibleDisplayFrame(visible)
            val visibleHeight = visible.bottom - visible.top
            if (visibleHeight <= 0 || visibleHeight == lastVisibleHeight) {
                return@addOnGlobalLayoutListener
            }
            lastVisibleHeight = visibleHeight
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val params = view.layoutParams ?: return@addOnGlobalLayoutListener
            val height = visible.bottom - location[1]
            // For a view at top 300 in a 1920 decor, visible bottom 1200 gives height 900; visible
            // bottom 1920 gives 1620, which is not less than 1620, so the height becomes -1
            // (MATCH_PARENT).
            params.height = if (height > 0 && height < decor.height - location[1]) height else -1
            view.requestLayout()
        }
    }
}
