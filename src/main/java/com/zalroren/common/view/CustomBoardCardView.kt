/*
 * Card view whose setBackgroundResource calls the resource variant provider's resolveBoardRes with
 * its context and the id, then lets CardView apply the id.
 */
package com.zalroren.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.velnovio.proxy.AppServices

class CustomBoardCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {
    /**
     * 设置显示的资源id
     * @param resid 需要显示的资源id
     */
    override fun setBackgroundResource(resid: Int) {
        AppServices.getResourceVariantProvider().resolveBoardRes(context, resid)
        super.setBackgroundResource(resid)
    }
}
