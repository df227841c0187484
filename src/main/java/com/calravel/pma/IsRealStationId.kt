package com.calravel.pma

import com.annimon.stream.function.Predicate

// Only real station ids are fetched
object IsRealStationId : Predicate<Int> {
    /**
     * Zero and negative ids fail, so they are never fetched.
     */
    override fun test(id: Int): Boolean {
        return id > 0
    }
}
