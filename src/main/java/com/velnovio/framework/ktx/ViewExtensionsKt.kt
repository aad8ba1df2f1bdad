/*
 * Two ways to set a click listener through SingleClickHelper: one takes a listener object, the
 * other a lambda.
 */
package com.velnovio.framework.ktx

import android.view.View

fun setSingleClick(view: View, l: View.OnClickListener?) {
    SingleClickHelper.setClickListener(view, l)
}

fun View.setOnSingleClickListener(onClickListener: (View) -> Unit) {
    SingleClickHelper.setClickListener(this, View.OnClickListener {
        // `this` here is the receiver view, which is what the lambda receives.
        onClickListener(this)
    })
}
