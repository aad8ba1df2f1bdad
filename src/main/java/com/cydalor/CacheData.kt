package com.cydalor

/**
 * Holds a page number and a last control point, which may be null.
 */
data class CacheData(val page: Int, val lastPoint: ControlPoint?)
