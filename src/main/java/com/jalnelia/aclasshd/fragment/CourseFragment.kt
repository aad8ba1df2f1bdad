/*
 * Shows the course list held in courses, which the adapter reads directly. Loading starts from
 * lazyLoad or refresh, results arrive through courseList, and a tap calls enter. All of this goes
 * through the parent pager's CourseViewModel, so under any other parent viewModel() is null and
 * these calls do nothing. A pushed course is merged into the list in place by updateCourse.
 */
package com.jalnelia.aclasshd.fragment

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import com.huomiao.ameeting.R
import com.jalnelia.aclass.fragment.BaseVmFragment
import com.jalnelia.aclass.fragment.CourseViewPagerFragment
import com.jalnelia.aclass.view_model.CourseViewModel
import com.jalnelia.aclasshd.adapter.CourseListAdapter
import com.velnovio.base.view.EmptyRecyclerView
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.data_module.observeResult

/**
 * "继续上课": 当前用户的课程列表, 点一节课进入课程。
 *
 * 列表和进入课程都走所在课程页 (CourseViewPagerFragment) 的 CourseViewModel, 那里处理进入结果。
 */
class CourseFragment : BaseVmFragment<CourseViewModel, ViewDataBinding>() {

    /**
     * The adapter reads this same list, so every change to it must be followed by a notify call.
     */
    private val courses = ArrayList<CourseInfo>()
    private val adapter = CourseListAdapter(courses)
    private var editMode = false

    override fun getLayoutId(): Int = R.layout.fragment_course_list

    override fun isStatusBarEnabled(): Boolean = false

    /**
     * The course page whose pager shows this page.
     */
    override fun viewModel(): CourseViewModel? =
        (parentFragment as? CourseViewPagerFragment)?.viewModel()

    override fun initView(view: View?) {
        val list = view?.findViewById<EmptyRecyclerView>(R.id.course_list)
        list?.layoutManager = LinearLayoutManager(context)
        list?.adapter = adapter
        // The empty view shows while the list has no rows.
        list?.setEmptyView(view.findViewById(R.id.course_empty))
        adapter.setOnItemClickListener { course, _ ->
            // 编辑状态下点课程不进课
            if (!editMode) {
                // A course with no baseInfo or no id is not entered.
                course.baseInfo?.courseId?.let { viewModel()?.enter(it) }
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // Bound to the view lifecycle, so a recreated view observes again and gets the last list
        // delivered again.
        viewModel()?.courseList?.observeResult(viewLifecycleOwner) {
            onSuccess {
                courses.clear()
                // A null answer body clears the list.
                courses.addAll(it?.list ?: emptyList())
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        refresh()
    }

    fun refresh() {
        viewModel()?.loadCourses()
    }

    fun reload() {
        // Rows are cleared at once, so the old list is gone before the new answer arrives.
        courses.clear()
        adapter.notifyDataSetChanged()
        viewModel()?.reload()
    }

    /**
     * A pushed course replaces the listed one with the same course id; one not listed is added.
     */
    fun updateCourse(info: CourseInfo) {
        // Two null ids count as a match; e.g. a pushed course whose id is listed at index 2
        // replaces row 2, and an unlisted one is appended at the end.
        val index = courses.indexOfFirst { it.baseInfo?.courseId == info.baseInfo?.courseId }
        if (index >= 0) {
            courses[index] = info
            adapter.notifyItemChanged(index)
        } else {
            courses.add(info)
            adapter.notifyItemInserted(courses.size - 1)
        }
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }
}
