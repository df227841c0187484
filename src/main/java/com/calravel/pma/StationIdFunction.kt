/*
 * Guava Function that maps each station to its integer id.
 */
package com.calravel.pma

import com.google.common.base.Function
import com.calravel.rbm.data.Station

object StationIdFunction : Function<Station, Int> {
    override fun apply(station: Station): Int {
        return station.id
    }
}
