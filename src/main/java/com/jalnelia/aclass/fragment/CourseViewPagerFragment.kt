/*
 * Hosts a two-page pager, with the ongoing-course page first and the course-history page second,
 * above a tab strip whose selected tab is bolded, and turns view-model results into entering a
 * course. initViews wires the pager, tabs, buttons, the low-disk check and the history-type popup.
 * observeViewModel then answers a successful enterResult by calling enterCourse, and a successful
 * connectResult by navigating to the course screen. The public refresh, update and mode methods
 * reach the page fragments by fixed index, so the order of fragments must match the casts and
 * titles. historyType is state shared between the popup and refreshHistoryTab.
 */
package com.jalnelia.aclass.fragment

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.PopupWindowCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter
import com.base.utils.SimpleNavigationCallback
import com.base.view.CommonDialog
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.huomiao.ameeting.R
import com.velnovio.data_module.api.UserProvider
import com.velnovio.data_module.enitiy.CourseInfo
import com.velnovio.data_module.enitiy.UserInfo
import com.velnovio.data_module.observeResult
import com.velnovio.data_module.utils.EventTool
import com.velnovio.proxy.AppServices
import com.torch_pxx.res.databinding.FragmentCourseViewPagerBinding
import com.jalnelia.aclass.YKApplication
import com.jalnelia.aclass.extensions.reportEnterRoomWithUid
import com.jalnelia.aclass.utils.FileDirs
import com.jalnelia.aclass.utils.PxxAppCacheManager
import com.jalnelia.aclass.utils.YKInstance
import com.jalnelia.aclass.view_model.CourseViewModel
import com.jalnelia.aclasshd.fragment.CourseFragment
import com.jalnelia.aclasshd.fragment.HistoryFragment

class CourseViewPagerFragment : BaseVmFragment<CourseViewModel, FragmentCourseViewPagerBinding>() {

    /**
     * Filled in initViews and read by the tab mediator and addTabs; because it is lateinit,
     * reading it before initViews throws.
     */
    lateinit var titles: List<String>
    /**
     * Kept only so onStop can dismiss it; each tap on the class-code button replaces it with a new
     * dialog.
     */
    private var classCodeDialog: DialogFragment? = null
    private var inviteCodeDialog: DialogFragment? = null
    // 0：按日期，1：按班级
    private var historyType = 0
    /**
     * At most one is referenced: showLowDiskDialog dismisses the previous one before building
     * another, and onDestroy clears it.
     */
    private var lowDiskDialog: CommonDialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_course_view_pager

    /**
     * These instances are created once with this fragment and handed out by createFragment, so the
     * public methods below call into the same objects the pager displays; index 0 must stay
     * CourseFragment and index 1 HistoryFragment.
     */
    val fragments = listOf(
        CourseFragment(),
        HistoryFragment()
    )

    override fun initViews(view: View) {
        binding.tabIndicator.addOnTabSelectedListener(CourseTabStyleListener())

        titles = arrayOf(
            getString(R.string.str_continue_course),
            getString(R.string.str_history_course)
        ).toList()

        // The adapter is tied to the view lifecycle, so its child fragments follow the view rather
        // than the fragment itself.
        binding.viewPager.adapter = object : FragmentStateAdapter(
            childFragmentManager, viewLifecycleOwner.lifecycle
        ) {
            override fun getItemCount() = fragments.size
            override fun createFragment(position: Int) = fragments[position]
        }

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // 子页面懒加载
                fragments[position].lazyLoad()
                // The history-type selector only makes sense on the history page, so it is hidden
                // on page 0 and shown on every other page.
                if (position == 0) {
                    binding.tvHistoryType!!.visibility = View.GONE
                } else {
                    binding.tvHistoryType!!.visibility = View.VISIBLE
                }
            }
        })

        binding.viewPager.isUserInputEnabled = true

        // Labels each tab from titles by position, so titles needs an entry for every fragment or
        // the lambda indexes out of range.
        TabLayoutMediator(
            binding.tabIndicator, binding.viewPager
        ) { tab, position ->
            tab.text = titles[position]
        }.attach()

        // After attach(), which recreates the tabs from the pager: the custom views go on those.
        addTabs()

        binding.classCodeButton.setOnClickListener {
            classCodeDialog = ClassCodeFragment.newInstance(null).show(fragmentManager)
        }

        binding.inviteCodeButton.setOnClickListener {
            inviteCodeDialog = InviteCodeFragment.newInstance(null).show(fragmentManager)
        }

        binding.lowDiskButton.setOnClickListener {
            // 剩余内存小，弹窗提示清理内存
            if (FileDirs.getFreeSpaceMb() < 300) {
                showLowDiskDialog()
            } else {
                viewModel()?.reload()
            }
        }

        showDebugOverlay()

        // The background is set on rootLayout, so it also sits behind the debug overlay added just
        // above.
        rootLayout.setBackgroundColor(resources.getColor(R.color.color_F5F6FA))

        binding.tvHistoryType!!.setOnClickListener {
            showHistoryTypePopup()
        }
    }

    /**
     * Builds a fresh popup on every tap; the radio group reflects historyType, and a new choice
     * updates the label, historyType and the history page, then closes the popup.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun showHistoryTypePopup() {
        val popupView = layoutInflater.inflate(R.layout.popup_history_type_item, null, false)
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // 设置点击外部消失
        popupWindow.isOutsideTouchable = true

        val rgHistoryType = popupView.findViewById<RadioGroup>(R.id.rg_history_type)
        // The initial check happens before the listener is registered, so preselecting the current
        // type does not trigger a refresh.
        if (historyType == 0) {
            rgHistoryType.check(R.id.rb_by_date)
        } else {
            rgHistoryType.check(R.id.rb_by_class)
        }
        // Any id other than rb_by_date is treated as "by class" (1); historyType is set before
        // refreshHistoryTab, which reads it.
        rgHistoryType.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_by_date -> {
                    binding.tvHistoryType!!.text = getString(R.string.by_date)
                    historyType = 0
                }

                else -> {
                    binding.tvHistoryType!!.text = getString(R.string.by_class)
                    historyType = 1
                }
            }
            // 刷新历史记录tab
            refreshHistoryTab()
            // 关闭弹窗
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            }
        }
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        // getDimension returns pixels as a float, and toInt truncates it, so 24.75 px becomes a 24
        // px offset.
        val yOffset = resources.getDimension(R.dimen.dp_8)
        // The popup is anchored below tvHistoryType, aligned to its start edge and pushed down by
        // yOffset.
        PopupWindowCompat.showAsDropDown(
            popupWindow, binding.tvHistoryType!!, 0, yOffset.toInt(), Gravity.START
        )
    }

    /**
     * Assumes the mediator has already created one tab per title; getTabAt(index)!! throws if a
     * tab is missing. The text is written into the custom layout's page_title view.
     */
    private fun addTabs() {
        titles.forEachIndexed { index, title ->
            val tab = binding.tabIndicator.getTabAt(index)!!
            tab.setCustomView(R.layout.tab_course_indicator)
            val pageTitle = tab.view.findViewById<TextView>(R.id.page_title)
            pageTitle.text = title
        }
    }

    private fun clearCache() {
        PxxAppCacheManager.clearAllCache(context)
        // The toast uses the application instance for its context and message.
        AppServices.getToastService().showGravityToast(
            YKApplication.getInstance(),
            YKApplication.getInstance().getString(R.string.str_clear_cache_ok),
            Toast.LENGTH_SHORT,
            Gravity.CENTER
        )
    }

    /**
     * The positive button clears the cache and closes the dialog but does not reload; a later tap
     * on the low-disk button checks free space again.
     */
    private fun showLowDiskDialog() {
        if (lowDiskDialog != null && lowDiskDialog!!.isShowing) {
            lowDiskDialog!!.dismiss()
        }

        lowDiskDialog = CommonDialog.Builder(activity, R.style.CommonDialog)
            .setMessage(getString(R.string.low_disk_not_enter))
            .setSubMessage(getString(R.string.go_setting_management_disk))
            .setPositiveButton(getString(R.string.str_clear_cache))
            .setOnClickListener {
                clearCache()
                lowDiskDialog?.dismiss()
            }
            .build()
        lowDiskDialog?.show()
    }

    override fun viewModel(): CourseViewModel? {
        // ViewModelProvider(this) scopes the model to this fragment, so repeated calls return the
        // same instance while the fragment's store lives.
        return ViewModelProvider(this).get(CourseViewModel::class.java)
    }

    /**
     * Both observers are bound to viewLifecycleOwner, so they stop with the view; a success
     * carrying null is ignored in each.
     */
    override fun observeViewModel() {
        super.observeViewModel()
        viewModel()?.let {
            it.enterResult.observeResult(viewLifecycleOwner) {
                onSuccess { course ->
                    if (course != null) {
                        // Passes only the course id from the result's nested data to enterCourse.
                        it.enterCourse(course.data.course.id, context)
                    }
                }
            }
            it.connectResult.observeResult(viewLifecycleOwner) {
                onSuccess { course ->
                    if (course != null) {
                        // Opens the course screen with the current user's uid and the whole course
                        // object as extras.
                        ARouter.getInstance()
                            .build("/pxx/activity/CourseActivity")
                            .withInt(
                                "my_uid",
                                AppServices.getService(UserProvider::class.java)
                                    .getUser().uid
                            )
                            .withSerializable("courseInfo", course)
                            .navigation(activity, object : SimpleNavigationCallback() {
                                // The enter-room event is reported only once navigation arrives,
                                // not when it is requested.
                                override fun onArrival(postcard: Postcard?) {
                                    // 埋点通知
                                    EventTool.instance.reportEnterRoomWithUid(
                                        course, "0", ""
                                    )
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * 刷新继续上课/课程列表的数据
     */
    fun refreshCourseTab() {
        (fragments[0] as CourseFragment).refresh()
    }

    /**
     * 重新加载“继续上课”tab
     */
    fun reloadCourseTab() {
        (fragments[0] as CourseFragment).reload()
    }

    /**
     * 更新历史课程tab
     */
    fun refreshHistoryTab() {
        (fragments[1] as HistoryFragment).setHistoryType(historyType)
    }

    private fun showDebugOverlay() {
        // The overlay is added only when getEnvType() returns 2; otherwise this does nothing.
        if (YKInstance.instance().getEnvType() == 2) {
            val textView = TextView(context)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER_HORIZONTAL
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.sp_18).toFloat()
            )
            textView.setTextColor(resources.getColor(com.jalnelia.upload.R.color.black))
            // Shows "rd " followed by the host info string, centred at the top of rootLayout.
            textView.text = "rd ${AppServices.getHostInfoService().getHostInfo(true)}"
            textView.gravity = Gravity.CENTER
            rootLayout.addView(textView, params)
        }
    }

    /**
     * Forwards to the course page through the fixed index 0 and a cast.
     */
    fun updateCourseTabInfo(info: CourseInfo) {
        (fragments[0] as CourseFragment).updateCourse(info)
    }

    /**
     * Forwards to the history page through index 1 and a cast.
     */
    fun updateHistoryTabInfo(info: CourseInfo) {
        (fragments[1] as HistoryFragment).updateHistory(info)
    }

    /**
     * Both pages receive the same flag, so they enter and leave edit mode together.
     */
    fun setEditMode(editMode: Boolean) {
        (fragments[0] as CourseFragment).setEditMode(editMode)
        (fragments[1] as HistoryFragment).setEditMode(editMode)
    }

    /**
     * The network state YkService broadcasts (offline when it carries none): while offline a tap
     * on either page enters no course; once the network is up both pages enter courses again.
     */
    fun setNetworkState(available: Boolean) {
        setEditMode(!available)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Dismisses the dialog if it is still up so it does not outlive the fragment; the
        // reference is then dropped.
        if (lowDiskDialog != null && lowDiskDialog!!.isShowing) {
            lowDiskDialog!!.dismiss()
        }
        lowDiskDialog = null
    }

    override fun onStop() {
        super.onStop()

        // Dialogs opened from the code buttons are dismissed whenever the fragment stops (the
        // activity's state is already saved by then).
        if (null != classCodeDialog) {
            // dismissAllowingStateLoss avoids the exception a plain dismiss would throw after
            // state is saved; the reference is kept, so a later stop dismisses it again.
            classCodeDialog!!.dismissAllowingStateLoss()
        }
        if (null != inviteCodeDialog) {
            inviteCodeDialog!!.dismissAllowingStateLoss()
        }
    }


    /**
     * Re-styles the tab text on selection changes: bold when selected, normal when unselected.
     * Tabs without text are skipped.
     */
    class CourseTabStyleListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            if (tab?.text != null) {
                // The text is trimmed before the span is applied, so leading or trailing spaces
                // are dropped from the tab label each time.
                val text = tab.text.toString().trim()
                val spannable = SpannableString(text)
                // The span covers the whole trimmed string; a 7-character title gets a span over 0
                // to 7.
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    text.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tab.text = spannable
            }
        }


        override fun onTabUnselected(tab: TabLayout.Tab?) {
            if (tab?.text != null) {
                // Rebuilds the text as a new SpannableString with a NORMAL span, which replaces
                // the earlier bold span.
                val text = tab.text.toString().trim()
                val spannable = SpannableString(text)
                spannable.setSpan(
                    StyleSpan(Typeface.NORMAL),
                    0,
                    text.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                tab.text = spannable
            }
        }

        /**
         * Reselecting the current tab changes no style.
         */
        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

    override fun isStatusBarEnabled(): Boolean {
        return true
    }

    override fun observeUserInfo() {
        super.observeUserInfo()
        AppServices.getService(UserProvider::class.java).getUserInfoLiveData()
            .observe(viewLifecycleOwner, Observer<UserInfo> {
                // The container is shown only when the info is non-null and quickClassFlag is
                // exactly 1; null or any other value hides it.
                if (it != null && it.quickClassFlag == 1) {
                    binding.quickClassContain.visibility = View.VISIBLE
                } else {
                    binding.quickClassContain.visibility = View.GONE
                }
            })
    }
}
