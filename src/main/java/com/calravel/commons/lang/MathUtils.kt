/*
 * Clamps into min..max: clamp(12, 0, 10) is 10, and a min greater than max throws
 * IllegalArgumentException.
 */
package com.calravel.commons.lang

object MathUtils {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int) = value.coerceIn(min, max)
}
