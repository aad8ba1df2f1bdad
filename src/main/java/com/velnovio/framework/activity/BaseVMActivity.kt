/*
 * Base activity whose onCreate runs a fixed setup sequence: it registers a
 * DestroyComponentObserver, calls onPreCreate, sets the content view through data binding or plain
 * setContentView, optionally makes the status bar transparent, and then calls preInit, initView
 * and initData in that order. Subclasses must supply getLayoutId and initView; the other hooks are
 * optional.
 */
package com.velnovio.framework.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import com.velnovio.base.observers.DestroyComponentObserver
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseVMActivity<VM : ViewModel, DB : ViewDataBinding>(
    private val useDataBinding: Boolean = true,
    private val immersiveStatusBar: Boolean = false
) : BaseActivity(), DestroyComponentObserver.Destroyable {

    /**
     * Assigned only when useDataBinding is true and getLayoutId is non-null; reading it otherwise
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: DB

    /**
     * Returning null skips setting any content view, and binding stays unassigned.
     */
    abstract fun getLayoutId(): Int?

    open fun onPreCreate() {}

    open fun preInit() {}

    abstract fun initView(savedInstanceState: Bundle?)

    open fun initData(savedInstanceState: Bundle?) {}

    override fun destroy() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(DestroyComponentObserver())
        onPreCreate()
        getLayoutId()?.let {
            if (useDataBinding) {
                binding = DataBindingUtil.setContentView(this, it)
                // Lets LiveData used in binding expressions update while this activity is active.
                binding.setLifecycleOwner(this)
            } else {
                setContentView(it)
            }
        }
        EmptyCoroutineContext.plus(Dispatchers.Main)
        GlobalScope.launch(Dispatchers.Main) {

        }
        // On API 21 and up the window paints the status bar background itself in a transparent
        // color, with the layout drawn beneath it; KitKat only has the translucent flag.
        if (immersiveStatusBar) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = Color.TRANSPARENT
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            }
        }
        // These run after the content view is set, so the views already exist; initView always
        // runs before initData.
        preInit()
        initView(savedInstanceState)
        initData(savedInstanceState)
    }
}
