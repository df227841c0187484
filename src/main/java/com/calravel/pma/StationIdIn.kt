/*
 * Kotlin predicate, true when a station's id is in the given collection.
 */
package com.calravel.pma

import com.calravel.rbm.data.Station

class StationIdIn(private val ids: Collection<Int>) : (Station) -> Boolean {
    override fun invoke(station: Station): Boolean {
        return ids.contains(station.id)
    }
}
