/*
 * Kotlin function object mapping a station to its integer id.
 */
package com.calravel.pma

import com.calravel.rbm.data.Station

object StationIdOf : (Station) -> Int {
    override fun invoke(station: Station): Int {
        return station.id
    }
}
