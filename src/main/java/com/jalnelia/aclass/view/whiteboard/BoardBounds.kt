/*
 * Reads and writes an item's rect; by default refresh does nothing.
 */
package com.jalnelia.aclass.view.whiteboard

import android.graphics.RectF

/**
 * An item whose rect (board units, pages flattened) can be read and set; refresh sends it again.
 */
interface BoardBounds {
    fun getRect(): RectF

    fun setRect(rect: RectF)

    fun refresh() {}
}
