package com.calravel.commons.stream.annimon

import com.annimon.stream.Stream
import com.annimon.stream.function.Supplier

object Suppliers {
    @JvmStatic
    fun <T> memoize(supplier: Supplier<T>): Supplier<T> {
        // Default lazy is synchronized, so supplier runs at most once across threads. A call that
        // throws is not cached and is tried again on the next get().
        val value = lazy { supplier.get() }
        return Supplier { value.value }
    }

    /** Each `get()` gives a fresh stream over the elements collected once */
    @JvmStatic
    fun <T> memoizeStream(supplier: Supplier<Stream<T>>): Supplier<Stream<T>> {
        val list = lazy { supplier.get().toList() }
        return Supplier { Stream.of(list.value) }
    }
}
