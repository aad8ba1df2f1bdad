/*
 * Measures the navigation bar as the gap between the display's real size and the size reported to
 * the app.
 */
package com.velnovio.base.utils

import android.app.Activity
import android.util.DisplayMetrics

/**
 * The navigation bar of an activity's display.
 */
object ScreenUtils {

    /**
     * True when the display is taller (or wider) than the window the app gets, the difference
     * being the navigation bar.
     */
    @JvmStatic
    fun hasNavigationBar(activity: Activity): Boolean = getNavigationBarHeight(activity) > 0

    @JvmStatic
    fun getNavigationBarHeight(activity: Activity): Int {
        val display = activity.windowManager.defaultDisplay
        val real = DisplayMetrics()
        val usable = DisplayMetrics()
        display.getRealMetrics(real)
        display.getMetrics(usable)
        // Either axis may differ, since the bar can sit at the bottom or the side: a real height
        // of 2340 against a usable 2210 gives 130; the 0 keeps the result from going negative.
        return maxOf(real.heightPixels - usable.heightPixels, real.widthPixels - usable.widthPixels, 0)
    }
}
