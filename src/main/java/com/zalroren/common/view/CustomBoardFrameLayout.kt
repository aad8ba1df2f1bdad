/*
 * Frame layout that hands each background resource id to the resource variant provider's
 * resolveBoardRes and sets whatever id that returns, so backgrounds go through the board
 * conversion.
 */
package com.zalroren.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.velnovio.proxy.AppServices

class CustomBoardFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * 设置显示的资源id
     * @param resId 需要显示的资源id
     */
    override fun setBackgroundResource(resId: Int) {
        super.setBackgroundResource(AppServices.getResourceVariantProvider().resolveBoardRes(context, resId))
    }
}
