package com.calravel.pma

import com.annimon.stream.function.Predicate

import com.calravel.rbm.data.Station

object StationServiceCleanStationInMemClosure : Predicate<Station> {
    override fun test(station: Station): Boolean {
        return true
    }
}
