/*
 * Handle actions that the drag layer calls on a selected board item; getLayer reports which layer
 * holds the item.
 */
package com.jalnelia.aclass.view.whiteboard

/**
 * What the drag layer's handles do with a selected item: open its detail (for board objects and
 * strokes this removes it), rotate it, and on which layer it sits.
 */
interface BoardActions {
    fun openDetail()

    fun rotate(degree: Float)

    fun getLayer(): Int
}
