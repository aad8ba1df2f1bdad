/*
 * Finds the courseware page meta for a view by walking up its parent chain.
 */
package com.jalnelia.aclass.view.media

import android.view.View
import com.common.entity.protomsg.CwPageMetaMsg
import com.jalnelia.aclass.view.CoursePageView

object MediaUtils {

    /**
     * The meta of the courseware page the view is on, or null (answer boards are on no page).
     */
    @JvmStatic
    fun getPageMeta(view: View): CwPageMetaMsg? {
        // Stops at the nearest CoursePageView ancestor; reaching the root without finding one
        // yields null.
        var parent = view.parent
        while (parent != null) {
            if (parent is CoursePageView) {
                return parent.getMeta()
            }
            parent = parent.parent
        }
        return null
    }
}
