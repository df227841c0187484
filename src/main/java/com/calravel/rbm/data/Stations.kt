/*
 * Tells whether a station has any layout whose type is exactly "Schedule", matched
 * case-sensitively.
 */
package com.calravel.rbm.data

object Stations {
    @JvmStatic
    fun hasSchedule(station: Station): Boolean = station.stationLayouts.any { it.layoutType == "Schedule" }
}
