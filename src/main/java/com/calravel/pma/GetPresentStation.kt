/*
 * RxJava mapper unwrapping an Optional station; get() throws when empty, so filter with
 * IsStationPresent first.
 */
package com.calravel.pma

import com.annimon.stream.Optional
import com.calravel.rbm.data.Station

import io.reactivex.rxjava3.functions.Function

object GetPresentStation : Function<Optional<Station>, Station> {
    override fun apply(optional: Optional<Station>): Station {
        return optional.get()
    }
}
