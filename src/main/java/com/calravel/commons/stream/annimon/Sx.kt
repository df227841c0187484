/*
 * Builds Annimon Functions: one pairs an Optional value with a value derived from it, the other
 * reduces a stream to its sole element.
 */
package com.calravel.commons.stream.annimon

import com.annimon.stream.Optional
import com.annimon.stream.Stream
import com.annimon.stream.function.Function

object Sx {
    class P<T, U>(@JvmField val first: T, @JvmField val second: U)

    @JvmStatic
    fun <T, U> zipFlatMap(f: Function<T, Optional<U>>): Function<Optional<T>, Optional<P<T, U>>> =
        Function { o -> o.flatMap { t -> f.apply(t).map { u -> P(t, u) } } }

    /**
     * limit(2) reads at most two elements; size 1 gives that element, while 0 or 2 gives empty.
     */
    @JvmStatic
    fun <T> single(): Function<Stream<T>, Optional<T>> =
        Function { s -> s.limit(2).toList().let { if (it.size == 1) Optional.ofNullable(it[0]) else Optional.empty() } }
}
