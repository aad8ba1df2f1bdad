/*
 * Binds each courseware page entry to an item_course_switch row: a display name, a file-type icon,
 * a marker on the courseware currently open in CourseSession, and a delete icon only for deletable
 * entries. Taps on the row container and on the delete icon go to the adapter's child-click
 * listener.
 */
package com.jalnelia.aclass.adapter

import android.view.View
import com.base.utils.FileTypeUtils
import com.base.utils.IconResolver
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.entity.protomsg.CwPageMetaMsg
import com.huomiao.ameeting.R
import com.jalnelia.aclass.CourseSession
import com.jalnelia.aclass.fragment.CourseSwitchFragment
import com.jalnelia.aclass.view_model.CourseSwitchViewModel

class CoursePageAdapter(fragment: CourseSwitchFragment, list: List<CwPageMetaMsg>, viewModel: CourseSwitchViewModel) :
    BaseQuickAdapter<CwPageMetaMsg, BaseViewHolder>(R.layout.item_course_switch, list) {
    private val pageList: List<CwPageMetaMsg>
    private val fragment: CourseSwitchFragment
    private val viewModel: CourseSwitchViewModel

    init {
        pageList = list
        this.fragment = fragment
        this.viewModel = viewModel
    }

    override fun convert(helper: BaseViewHolder, msg: CwPageMetaMsg?) {
        val name = msg?.cw_name ?: ""
        helper.setText(R.id.name, FileTypeUtils.getDisplayName(name))
        val icon = IconResolver.getIcon(msg?.cw_name)
        helper.setImageResource(com.jalnelia.upload.R.id.icon, icon)
        // If CourseSession.getInstance() is null, the right side is null, so the marker shows only
        // when cw_id is also null, as it is for a null msg.
        if (msg?.cw_id == CourseSession.getInstance()?.getCurrentCwId()) {
            helper.setVisible(R.id.icon_select_course, true)
        } else {
            val selectIcon: View = helper.getView<View>(R.id.icon_select_course)
            // INVISIBLE keeps the marker's space, so rows line up whether selected or not. The
            // delete icon below uses GONE instead.
            selectIcon.visibility = View.INVISIBLE
        }
        // Both views report through the same child-click listener, so that listener must tell them
        // apart by view id.
        helper.addOnClickListener(R.id.course_container, R.id.icon_delete_course)
        val deleteIcon: View = helper.getView<View>(R.id.icon_delete_course)
        // A null msg also hides the delete icon.
        deleteIcon.visibility = if (msg != null && msg.isCanDelete) View.VISIBLE else View.GONE
    }
}
