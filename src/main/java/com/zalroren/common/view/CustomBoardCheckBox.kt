/*
 * Check box that swaps any background resource id set on it for the id returned by the resource
 * variant provider's board conversion.
 */
package com.zalroren.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import com.velnovio.proxy.AppServices

/**
 * 自定义控件, 设置资源时先经过幕布资源转换
 */
class CustomBoardCheckBox(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs) {
    /**
     * 设置显示的资源id
     * @param resid 需要显示的资源id
     */
    override fun setBackgroundResource(resid: Int) {
        super.setBackgroundResource(AppServices.getResourceVariantProvider().resolveBoardRes(context, resid))
    }
}
