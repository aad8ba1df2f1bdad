/*
 * Shows history groups as one flat list in which each group's title row comes before its courses;
 * the row type is chosen by the item's class.
 */
package com.jalnelia.aclasshd.adapter

import com.huomiao.ameeting.R
import com.jalnelia.aclasshd.adapter.base.BaseSectionedRecyclerAdapter
import com.torch_pxx.res.databinding.ItemCourseBinding
import com.torch_pxx.res.databinding.ItemHistoryGroupBinding
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.data_module.enitiy.HistoryList

/**
 * 历史课程: 分组标题 (按日期或按班级) 下列出课程
 */
class HistoryListAdapter :
    BaseSectionedRecyclerAdapter<CourseInfo, HistoryList.HistoryGroup, ItemCourseBinding, ItemHistoryGroupBinding>() {

    override val childLayoutId: Int = R.layout.item_course
    override val parentLayoutId: Int = R.layout.item_history_group

    /**
     * Flattens the groups: each title row is followed by its courses; a course's position map
     * entry is {group index, index in group}.
     */
    fun setGroups(groups: List<HistoryList.HistoryGroup>) {
        // Both are rebuilt from scratch, so one call replaces everything shown; e.g. group A with
        // two courses and group B with one give items [A, a0, a1, B, b0] and map entries 1→{0,0},
        // 2→{0,1}, 4→{1,0}.
        getItems().clear()
        positionMap.clear()
        groups.forEachIndexed { groupIndex, group ->
            getItems().add(group)
            // A group with a null list shows only its title row.
            group.list?.forEachIndexed { index, course ->
                positionMap[getItems().size] = intArrayOf(groupIndex, index)
                getItems().add(course)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Any item that is not a HistoryGroup is bound as a child row.
     */
    override fun getItemViewType(position: Int): Int =
        if (getItems()[position] is HistoryList.HistoryGroup) TYPE_PARENT else TYPE_CHILD

    override fun bindChild(binding: ItemCourseBinding, item: CourseInfo, position: Int) {
        binding.courseName.text = item.baseInfo?.courseName
        binding.courseId.text = item.baseInfo?.courseId
    }

    override fun bindParent(binding: ItemHistoryGroupBinding, item: HistoryList.HistoryGroup, position: Int) {
        binding.groupTitle.text = item.title
    }
}
