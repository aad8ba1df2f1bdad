/*
 * Implementers supply addStrokes and addStrokesSilently. onPathChanged and onPathMoved forward the
 * same list to them by default and may be overridden.
 */
package com.cydalor

/**
 * Receives the stroke points StrokeSmoother computes. Points from a move are added silently; the
 * points that finish a stroke (pen up or a tap) are added as new strokes.
 */
interface PathListener {
    fun addStrokes(list: List<ControlPoint>)

    fun addStrokesSilently(list: List<ControlPoint>)

    fun onPathChanged(list: List<ControlPoint>) {
        addStrokes(list)
    }

    fun onPathMoved(list: List<ControlPoint>) {
        addStrokesSilently(list)
    }
}
