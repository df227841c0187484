/*
 * RxJava filter keeping only Optional stations that hold a value, before GetPresentStation unwraps
 * them.
 */
package com.calravel.pma

import com.annimon.stream.Optional
import com.calravel.rbm.data.Station

import io.reactivex.rxjava3.functions.Predicate

object IsStationPresent : Predicate<Optional<Station>> {
    override fun test(optional: Optional<Station>): Boolean {
        return optional.isPresent
    }
}
