package com.cydalor

/**
 * Holds the index of the last stroke drawn into a region and the last control point, which may be
 * null.
 */
data class CacheData(val strokeIndex: Int, val lastPoint: ControlPoint?)
