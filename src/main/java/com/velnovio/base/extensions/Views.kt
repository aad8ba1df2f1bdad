/*
 * Visibility helpers that accept null; hiding uses GONE, so a hidden view also gives up its layout
 * space.
 */
package com.velnovio.base.extensions

import android.view.View

fun showView(view: View?) {
    view?.visibility = View.VISIBLE
}

fun hideView(view: View?) {
    view?.visibility = View.GONE
}

fun setViewVisible(view: View?, visible: Boolean) {
    if (visible) showView(view) else hideView(view)
}
