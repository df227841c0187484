/*
 * Wrapper for a value that may be null: map and flatMap skip their function when the value is
 * absent, filterNot empties a value that matches the predicate, and toJava converts to
 * java.util.Optional.
 */
package com.calravel.commons.funx

import com.calravel.commons.func.Function
import java.util.Optional
import java.util.function.Predicate

object Funx {
    @JvmStatic
    fun <T> optional(value: T?) = Opt(value)

    class Opt<T>(private val value: T?) {
        fun <R> flatMap(f: (T) -> Opt<R>): Opt<R> = value?.let(f) ?: Opt(null)
        // A mapping function that returns null also gives an empty Opt.
        fun <R> map(f: Function<T, R>): Opt<R> = Opt(value?.let { f.apply(it) })
        fun filterNot(p: Predicate<T>): Opt<T> = if (value != null && p.test(value)) Opt(null) else this
        fun toJava(): Optional<T & Any> = Optional.ofNullable(value)
        fun orNull(): T? = value
    }
}
