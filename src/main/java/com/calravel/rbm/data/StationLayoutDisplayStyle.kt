/*
 * Turns a raw display-style string into one of four aspect ratios, then picks from any list the
 * items whose own ratio lies nearest to it; parse is the only way to build an instance.
 */
package com.calravel.rbm.data

import kotlin.math.abs

/** Display style parsed from its raw value, e.g. "med4x3", "large16x9", "smallRect", "medSquare". */
class StationLayoutDisplayStyle private constructor(val aspectRatio: AspectRatio) {

    enum class AspectRatio(private val ratio: Float) {
        RATIO_4x3(4f / 3), RATIO_16x9(16f / 9), RECT(2f), SQUARE(1f);

        /**
         * Every item tied at the smallest distance is kept, in input order. For example, RATIO_4x3
         * (1.333) with ratios 1.5, 1.0 and 1.5 returns both 1.5 items. An empty list gives an
         * empty list.
         */
        fun <T> closestTo(items: List<T>, ratioOf: (T) -> Float): List<T> {
            val distance = items.associateWith { abs(ratioOf(it) - ratio) }
            val min = distance.values.minOrNull() ?: return emptyList()
            return items.filter { distance[it] == min }
        }
    }

    companion object {
        @JvmStatic
        fun parse(value: String?): StationLayoutDisplayStyle {
            val v = value.orEmpty().lowercase()
            // The order of the checks decides mixed values, so "16x9rect" is 16x9. Null, empty or
            // unmatched values fall back to 4x3.
            return StationLayoutDisplayStyle(when {
                "16x9" in v -> AspectRatio.RATIO_16x9
                "rect" in v -> AspectRatio.RECT
                "square" in v || "1x1" in v -> AspectRatio.SQUARE
                else -> AspectRatio.RATIO_4x3
            })
        }
    }
}
