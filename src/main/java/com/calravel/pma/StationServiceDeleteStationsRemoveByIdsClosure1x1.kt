package com.calravel.pma

import com.calravel.rbm.data.Station

class StationServiceDeleteStationsRemoveByIdsClosure1x1(private val ids: Collection<Int>) : (Station) -> Boolean {
    override fun invoke(station: Station): Boolean {
        return ids.contains(station.id)
    }
}
