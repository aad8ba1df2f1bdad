/*
 * set changes both coordinates in place. Because they are vars, equality and hashCode follow the
 * current values.
 */
package com.cydalor

/**
 * A mutable 2D point or offset. Equal when both coordinates are equal.
 */
data class Vector2(var x: Float = 0f, var y: Float = 0f) {

    fun set(x: Float, y: Float) {
        this.x = x
        this.y = y
    }
}
