/*
 * A stroke sample: position and radius shape the curve, while width and color are filled in later
 * for drawing.
 */
package com.cydalor

class ControlPoint {
    var position = Vector2()
    var radius = 0f
    var width = 0f
    var color = 0

    constructor()

    constructor(p: Vector2, radius: Float) {
        this.position.set(p.x, p.y)
        this.radius = radius
    }

    fun setPositionAndRadius(p: Vector2, radius: Float) {
        position.set(p.x, p.y)
        this.radius = radius
    }

    /**
     * Width is not compared, so points differing only in width are equal.
     */
    override fun equals(other: Any?): Boolean = other is ControlPoint &&
            position == other.position &&
            radius == other.radius &&
            color == other.color

    override fun toString(): String = "x ${position.x} y  ${position.y}  width $width"
}
