package com.jalnelia.aclass.homework

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.huomiao.ameeting.R
import com.velnovio.framework.fragment.BaseFragment
import com.velnovio.impl.ServerEnv

/**
 * 大屏的班级页: 内嵌 H5 页面 (/pxx/h5page), 打开移动端任务站点, 标题等参数由调用方给出
 */
class H5ClassFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_h5_class

    override fun bindViews(rootView: View) {
        if (childFragmentManager.findFragmentById(R.id.h5_container) != null) {
            return
        }
        val args = Bundle(arguments ?: Bundle())
        args.putString("url", ServerEnv.getMobileTaskBaseUrl())
        val page = ARouter.getInstance().build("/pxx/h5page").with(args).navigation() as? Fragment ?: return
        childFragmentManager.beginTransaction().replace(R.id.h5_container, page).commit()
    }

    override fun initData() {}

    override fun setupListeners() {}

    companion object {
        fun newInstance(data: Bundle): BaseFragment {
            val fragment = H5ClassFragment()
            fragment.arguments = data
            return fragment
        }
    }
}
