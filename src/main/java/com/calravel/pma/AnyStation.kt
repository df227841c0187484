/*
 * Station predicate that accepts every station it is given.
 */
package com.calravel.pma

import com.annimon.stream.function.Predicate

import com.calravel.rbm.data.Station

object AnyStation : Predicate<Station> {
    override fun test(station: Station): Boolean {
        return true
    }
}
