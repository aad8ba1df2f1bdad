/*
 * Shows the user's class list in a pull-to-refresh RecyclerView and opens a class's H5 detail page
 * when a row is tapped. initView finds the views and wires pull-to-refresh to reloadData. initData
 * sets the adapter on recyclerView, so the adapter is attached only if initView has already found
 * that view. initData then observes the activity-scoped ClassViewModel: a full list result
 * replaces mList, and an update result swaps in the classes that match by classId. Both kinds of
 * result push total_count to the activity's badge, and LiveEventBus events let other screens
 * trigger a reload or a per-class update.
 */
package com.jalnelia.aclass.fragment

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.extensions.navigate
import com.base.common.web.listener.AngleMarkListener
import com.base.view.LoadingHeaderView
import com.huomiao.ameeting.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.velnovio.base.extensions.applyLeftTitleStyle
import com.velnovio.base.extensions.applyTitleStyle
import com.velnovio.base.view.EmptyRecyclerView
import com.velnovio.data_module.enitiy.ClassUpdate
import com.velnovio.data_module.enitiy.DataList
import com.velnovio.data_module.observeResult
import com.velnovio.impl.ServerEnv
import com.velnovio.proxy.AppConfig
import com.velnovio.proxy.IHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.jalnelia.aclass.adapter.ClassListAdapter
import com.jalnelia.aclass.view_model.ClassViewModel

class ClassPhoneFragment: BaseVmFragment<ClassViewModel, ViewDataBinding>() {

    private var recyclerView: EmptyRecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * This is the adapter's backing list. It is changed in place and never reassigned, so the
     * adapter always reads the same instance.
     */
    private var mList: ArrayList<DataList> = arrayListOf()
    private var adapter: ClassListAdapter? = null

    companion object {
        fun create(): ClassPhoneFragment {
            return ClassPhoneFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_class_phone
    }

    override fun initData() {
        super.initData()
        adapter = ClassListAdapter(mList);
        // The empty check returns early. Any other position is taken to be a valid index into
        // mList.
        adapter?.setOnItemClickListener { adapter, view, position ->
            if(mList.isEmpty()){
                return@setOnItemClickListener
            }
            val data = mList[position]
            val identity = data.identity
            val classId= data.classInfo.classId
            val orgId = data.classInfo.orgId
            val name = data.classInfo.className
            val clientInfoProvider = AppConfig.getConfig(IHeader::class.java)
            val headers = clientInfoProvider.headers
            // The detail page address is built from the item's class fields plus the ci-* client
            // headers, each value URL-encoded. A header absent from the map appears as the text
            // "null".
            val url = ServerEnv.getMobileTaskBaseUrl() + "pageCommon/class-detail/class-detail?classid=" + classId + "&identity=" + identity + "&orgid=" + orgId + "&class_name=" + Uri.encode(name) + "&uid=" + Uri.encode(headers["ci-uid"]) + "&token=" + Uri.encode(headers["ci-token"]) + "&version=" + Uri.encode(headers["ci-version"]) + "&nettype=" + Uri.encode(headers["ci-nettype"]) + "&type=" + Uri.encode(headers["ci-type"]) + "&brand=" + Uri.encode(headers["ci-brand"]) + "&model=" + Uri.encode(headers["ci-model"]) + "&sysver=" + Uri.encode(headers["ci-sysver"])
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putBoolean("show_title_container_view", false)
            // The route opens only while the fragment still has a context.
            context?.let {
                ARouter.getInstance().navigate(it, "/pxx/h5page", bundle)
            }
        }
        recyclerView?.adapter = adapter
        getViewModel()?.classListData?.observeResult(viewLifecycleOwner) {
            onSuccess {
                // The badge shows total_count, or 0 when it is missing, and only when the activity
                // implements AngleMarkListener.
                if(activity is AngleMarkListener){
                    (activity as AngleMarkListener).onAngleMarkChanged(it?.total_count ?: 0)
                }

                // The same list is cleared and refilled, then every row is redrawn. A null list
                // leaves the screen empty.
                mList.clear()
                mList.addAll(it?.list ?: emptyList())
                adapter?.notifyDataSetChanged()
                refreshLayout?.finishRefresh()
            }
            // A failed load closes the refresh indicator too.
            onError { _, _, _ ->
                refreshLayout?.finishRefresh()
                true
            }
        }
        // Each returned class replaces every row with the same classId. For example, an update
        // carrying classId 7 rewrites only the rows holding 7 and refreshes just those positions.
        // Classes that are not already listed are ignored.
        getViewModel()?.classUpdateData?.observeResult(viewLifecycleOwner){
            onSuccess {
                if(activity is AngleMarkListener){
                    (activity as AngleMarkListener).onAngleMarkChanged(it?.total_count ?: 0)
                }
                it?.list?.forEach { model ->
                    mList.forEachIndexed { index, listed ->
                        if(listed.classInfo.classId == model.classInfo.classId){
                            // This is a set, not an add or remove, so writing to mList while
                            // forEachIndexed walks it does not change the list's size.
                            mList[index] = model
                            adapter?.notifyItemChanged(index)
                        }
                    }
                }
                refreshLayout?.finishRefresh()
            }
        }

        // Reload the whole list or update single classes when other screens post changes
        LiveEventBus.get<Int>("class_reload", Int::class.java).observe(viewLifecycleOwner, Observer {
            reloadData()
        })
        LiveEventBus.get<ClassUpdate>("class_update", ClassUpdate::class.java).observe(viewLifecycleOwner, Observer {
            // The event's id list is turned into an array for the view model call.
            getViewModel()?.updateClasses(it.classIds.toTypedArray())
        })
    }

    override fun initView(view: View?) {
        view?.findViewById<TextView>(R.id.common_title)?.applyTitleStyle()
        view?.findViewById<ImageView>(R.id.common_back).applyTitleStyle()
        view?.findViewById<TextView>(R.id.common_title_right).applyTitleStyle()
        view?.findViewById<TextView>(R.id.common_title_left).applyLeftTitleStyle()
        // The left title joins two string resources.
        view?.findViewById<TextView>(R.id.common_title_left)?.text = getString(R.string.str_mine) + getString(R.string.str_home_grade)

        recyclerView = view?.findViewById(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        refreshLayout = view?.findViewById(R.id.refreshLayout)
        refreshLayout?.setRefreshHeader(LoadingHeaderView(context))
        // The indicator started here is closed by finishRefresh in the observers above.
        refreshLayout?.setOnRefreshListener {
            reloadData()
        }

        recyclerView?.setEmptyView(view?.findViewById(R.id.empty_view))
    }

    override fun lazyLoad() {
        super.lazyLoad()
    }

    /**
     * ViewModelProvider with the activity as owner returns the same ClassViewModel on every call,
     * so calling this repeatedly is fine. requireActivity throws if the fragment is not attached.
     */
    fun getViewModel(): ClassViewModel? {
        return ViewModelProvider(requireActivity()).get(ClassViewModel::class.java)
    }

    /**
     * This only starts a load. mList changes when classListData delivers its result.
     */
    fun reloadData(){
        getViewModel()?.loadClassList()
    }
}
