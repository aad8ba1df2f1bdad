/*
 * Applies title bar text styles in code; both functions accept a null receiver and skip it, and
 * the first also skips any view that is not a TextView.
 */
package com.velnovio.base.extensions

import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView

/**
 * 标题栏文字: 17sp, 深灰; 其它标题栏控件不变
 */
fun View?.applyTitleStyle() {
    (this as? TextView)?.apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        setTextColor(Color.parseColor("#333333"))
    }
}

/**
 * 标题栏左侧的大标题: 20sp, 加粗
 */
fun TextView?.applyLeftTitleStyle() {
    this?.apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        setTextColor(Color.parseColor("#333333"))
        typeface = Typeface.DEFAULT_BOLD
    }
}
