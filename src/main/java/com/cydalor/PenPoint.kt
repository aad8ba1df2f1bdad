package com.cydalor

/**
 * One input point of a stroke, in view pixels. action follows the pen events (1 down, 2 move,
 * 3 up).
 */
class PenPoint(val x: Float, val y: Float, val pressure: Float, val pointerId: Int, val action: Int)
