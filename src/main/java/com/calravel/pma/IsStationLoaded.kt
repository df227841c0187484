/*
 * Passes an Exceptional load result only when it holds no exception and a non-null station.
 */
package com.calravel.pma

import com.annimon.stream.Exceptional
import com.annimon.stream.function.Predicate
import com.calravel.rbm.data.Station

object IsStationLoaded : Predicate<Exceptional<Station?>> {
    override fun test(loaded: Exceptional<Station?>): Boolean {
        return loaded.exception == null && loaded.get() != null
    }
}
