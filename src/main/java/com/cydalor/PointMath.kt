/*
 * Component-wise vector arithmetic. Each function returns a new Vector2 and only reads its
 * arguments. A zero divisor gives infinite or NaN components rather than throwing.
 */
package com.cydalor

fun divide(vector: Vector2, divisor: Int): Vector2 {
    val vector2 = Vector2()
    vector2.x = vector.x / divisor
    vector2.y = vector.y / divisor
    return vector2
}

fun subtract(vector: Vector2, point: Vector2): Vector2 {
    val vector2 = Vector2()
    vector2.x = vector.x - point.x
    vector2.y = vector.y - point.y
    return vector2
}

fun add(vector: Vector2, point: Vector2): Vector2 {
    val vector2 = Vector2()
    vector2.x = vector.x + point.x
    vector2.y = vector.y + point.y
    return vector2
}
