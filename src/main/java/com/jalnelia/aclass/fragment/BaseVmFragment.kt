package com.jalnelia.aclass.fragment

import android.app.Activity
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import com.velnovio.framework.fragment.BaseVMFragment
import java.lang.reflect.ParameterizedType

/**
 * 带 ViewModel 的页面基类。
 *
 * 建视图时依次调用 initView(view)、initViews(view); 之后 initData() 里依次 onPrepare()、
 * initObservers()、observeViewModel()、observeUserInfo()。页面被切到时 onVisible()。
 */
abstract class BaseVmFragment<VM : ViewModel, DB : ViewDataBinding> : BaseVMFragment<VM, DB>() {

    /**
     * Only a page typed with its own binding class has a binding; one typed with the plain
     * ViewDataBinding inflates its layout as it is.
     */
    protected open fun shouldBindData(): Boolean {
        val type = javaClass.genericSuperclass as? ParameterizedType ?: return false
        return type.actualTypeArguments.getOrNull(1) != ViewDataBinding::class.java
    }

    override fun usesDataBinding(): Boolean = shouldBindData()

    open fun viewModel(): VM? = null

    override fun bindViews(rootView: View) {
        initView(rootView)
        initViews(rootView)
    }

    protected open fun initView(view: View?) {}

    protected open fun initViews(view: View) {}

    override fun initData() {
        onPrepare()
        initObservers()
        observeViewModel()
        observeUserInfo()
    }

    protected open fun onPrepare() {}

    open fun initObservers() {}

    open fun observeViewModel() {}

    open fun observeUserInfo() {}

    override fun onPageShown() {
        onVisible()
    }

    open fun onVisible() {}

    open fun refreshItems() {}

    override fun setupListeners() {}

    fun getHostActivity(): Activity = requireActivity()

    fun getLogTag(): String = javaClass.simpleName
}
