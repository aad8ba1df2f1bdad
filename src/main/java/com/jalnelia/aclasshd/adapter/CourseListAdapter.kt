/*
 * Binds each CourseInfo to an item_course row. getItems returns the very list given to the
 * constructor, so the owner changes that list and then notifies the adapter.
 */
package com.jalnelia.aclasshd.adapter

import com.huomiao.ameeting.R
import com.jalnelia.aclasshd.adapter.base.BaseRecyclerAdapter
import com.torch_pxx.res.databinding.ItemCourseBinding
import com.velnovio.data_module.enitiy.CourseInfo

/**
 * "继续上课"列表: 每行课程名和课程号
 */
class CourseListAdapter(private val courses: List<CourseInfo>) : BaseRecyclerAdapter<CourseInfo, ItemCourseBinding>() {

    override fun getItems(): List<CourseInfo> = courses

    override fun getLayoutId(): Int = R.layout.item_course

    override fun bindItem(binding: ItemCourseBinding, item: CourseInfo, position: Int) {
        // A missing baseInfo leaves both texts empty.
        binding.courseName.text = item.baseInfo?.courseName
        binding.courseId.text = item.baseInfo?.courseId
    }
}
