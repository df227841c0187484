/*
 * Keeps the raw style string and parses it again each time displayStyle is read.
 */
package com.calravel.rbm.data

class StationLayoutDisplayStyle2(val value: String?) {
    val displayStyle: StationLayoutDisplayStyle
        get() = StationLayoutDisplayStyle.parse(value)
}
