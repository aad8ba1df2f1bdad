/*
 * Copies one ControlPoint's values into another, and gives a point's square drawing bounds.
 */
package com.cydalor

import android.graphics.RectF

/**
 * Changes the existing element in place, so every holder of that object sees the copied values.
 */
fun replaceNode(list: List<ControlPoint>, index: Int, pointNode: ControlPoint) {
    val data = list[index]
    data.setPositionAndRadius(pointNode.position, pointNode.radius)
    data.width = pointNode.width
    data.color = pointNode.color
}

/**
 * A square of side width centered on position; width 10 at (5,5) gives 0,0 to 10,10.
 */
fun ControlPoint.toRectF(): RectF {
    return RectF(
        position.x - width / 2,
        position.y - width / 2,
        position.x + width / 2,
        position.y + width / 2
    )
}
