/*
 * An immutable pair with value equality, built with Tuple.of and unpacked into a BiConsumer by
 * run.
 */
package com.calravel.commons.func

import java.util.function.BiConsumer

object Tuple {
    @JvmStatic
    fun <A, B> of(a: A, b: B) = Tuple2(a, b)
}

data class Tuple2<A, B>(val first: A, val second: B) {
    fun run(action: BiConsumer<A, B>) = action.accept(first, second)
}
