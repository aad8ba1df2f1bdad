/*
 * Image view whose image resource ids pass through the resource variant provider's board
 * conversion before display, while image state changes go straight to the base class.
 */
package com.zalroren.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.velnovio.proxy.AppServices

/**
 * 自定义控件, 设置资源时先经过幕布资源转换
 */
class CustomBoardImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    /**
     * 设置显示的资源id
     * @param resid 需要显示的资源id
     */
    override fun setImageResource(resid: Int) {
        super.setImageResource(AppServices.getResourceVariantProvider().resolveBoardRes(context, resid))
    }

    override fun setImageState(state: IntArray?, merge: Boolean) {
        super.setImageState(state, merge)
    }
}
