/*
 * Shows grouped history through HistoryListAdapter, loaded for historyType by the parent pager's
 * CourseViewModel; under any other parent viewModel() is null, and loads and taps do nothing. A
 * pushed course replaces its matching rows in place.
 */
package com.jalnelia.aclasshd.fragment

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.LinearLayoutManager
import com.huomiao.ameeting.R
import com.jalnelia.aclass.fragment.BaseVmFragment
import com.jalnelia.aclass.fragment.CourseViewPagerFragment
import com.jalnelia.aclass.view_model.CourseViewModel
import com.jalnelia.aclasshd.adapter.HistoryListAdapter
import com.velnovio.base.view.EmptyRecyclerView
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.data_module.observeResult

/**
 * 历史课程: 按日期 (0) 或按班级 (1) 分组列出, 数据走所在课程页的 CourseViewModel
 */
class HistoryFragment : BaseVmFragment<CourseViewModel, ViewDataBinding>() {

    private val adapter = HistoryListAdapter()
    /**
     * Kept so lazyLoad loads the type chosen last; it starts at 0.
     */
    private var historyType = 0
    private var editMode = false

    override fun getLayoutId(): Int = R.layout.fragment_history_list

    override fun isStatusBarEnabled(): Boolean = false

    override fun viewModel(): CourseViewModel? =
        (parentFragment as? CourseViewPagerFragment)?.viewModel()

    override fun initView(view: View?) {
        val list = view?.findViewById<EmptyRecyclerView>(R.id.history_list)
        list?.layoutManager = LinearLayoutManager(context)
        list?.adapter = adapter
        list?.setEmptyView(view.findViewById(R.id.history_empty))
        // Only course rows reach this listener, never title rows.
        adapter.setOnChildClickListener { course, _ ->
            // 编辑状态下点课程不进课
            if (!editMode) {
                course.baseInfo?.courseId?.let { viewModel()?.enter(it) }
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        viewModel()?.historyList?.observeResult(viewLifecycleOwner) {
            onSuccess {
                // Each answer rebuilds all rows; a null body leaves the list empty.
                adapter.setGroups(it?.groups ?: emptyList())
            }
        }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        viewModel()?.loadHistory(historyType)
    }

    fun setHistoryType(type: Int) {
        historyType = type
        // Loads at once, so a type set before lazyLoad is loaded again when lazyLoad runs.
        viewModel()?.loadHistory(type)
    }

    /**
     * A pushed course replaces the listed one with the same course id.
     */
    fun updateHistory(info: CourseInfo) {
        val items = adapter.getItems()
        items.forEachIndexed { index, item ->
            if (item is CourseInfo && item.baseInfo?.courseId == info.baseInfo?.courseId) {
                items[index] = info
                adapter.notifyItemChanged(index)
            }
        }
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }
}
