/*
 * Each constant is a function with a fixed body, so every call returns the same value; pi simply
 * returns Math.PI.
 */
package com.cydalor

/**
 * Constants of the stroke smoother, in view pixels.
 */
object Config {
    /** Largest distance between two subdivided stroke points; must be positive. */
    fun segmentLimit(): Int = 1

    /** Radius (distance moved between inputs) that the smoother caps at 0.2 of this value. */
    fun maxRadius(): Float = 100f

    fun pi(): Double = Math.PI
}
