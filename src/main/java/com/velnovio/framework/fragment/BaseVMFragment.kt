/*
 * Fragment base that wraps its layout in a fresh FrameLayout root, inflated through data binding
 * or plain inflation. onViewCreated then calls initView and bindViews on that root, sets
 * viewCreated, and calls initData and onViewReady, all before super. rootLayout, getLayoutId,
 * isStatusBarEnabled, bindViews and viewCreated are inherited members.
 */
package com.velnovio.framework.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import com.velnovio.utils.statusbar.StatusBarUtils

abstract class BaseVMFragment<VM : ViewModel, DB : ViewDataBinding> : BaseFragment() {

    /**
     * Assigned only when usesDataBinding returns true and the layout id is non-zero.
     */
    protected lateinit var binding: DB

    open fun usesDataBinding(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no attached context, the inherited view creation is used instead.
        val context = context ?: return super.onCreateView(inflater, container, savedInstanceState)
        rootLayout = FrameLayout(context)
        val layoutId = getLayoutId()
        // A layout id of 0 leaves the root as an empty FrameLayout, as in BaseFragment.
        if (layoutId != 0 && usesDataBinding()) {
            // attachToParent is false because the view goes into rootLayout; the container only
            // supplies layout params.
            binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
            rootLayout.addView(binding.root)
        } else if (layoutId != 0) {
            val view = inflater.inflate(layoutId, container, false)
            rootLayout.addView(view)
        }
        if (isStatusBarEnabled()) {
            StatusBarUtils.fitStatusBar(rootLayout)
        }
        // A clickable root consumes touches, so taps don't reach views behind this fragment.
        rootLayout.setOnClickListener { }
        return rootLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Same condition as onCreateView, so binding is touched only when it was assigned.
        getLayoutId().takeIf { it != 0 }?.let {
            if (usesDataBinding()) {
                binding.setLifecycleOwner(viewLifecycleOwner)
            }
        }
        initView()
        bindViews(rootLayout)
        viewCreated = true
        initData()
        onViewReady()
        super.onViewCreated(view, savedInstanceState)
    }

    open fun onViewReady() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
