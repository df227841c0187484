/*
 * Unwraps a loaded Exceptional to its station; a null value throws, so filter with IsStationLoaded
 * first.
 */
package com.calravel.pma

import com.annimon.stream.Exceptional
import com.annimon.stream.function.Function
import com.calravel.rbm.data.Station

object GetLoadedStation : Function<Exceptional<Station?>, Station> {
    override fun apply(loaded: Exceptional<Station?>): Station {
        return loaded.get()!!
    }
}
