/*
 * A single-method function type that can be written as a lambda, with an identity instance.
 */
package com.calravel.commons.func

fun interface Function<T, R> {
    fun apply(t: T): R

    companion object {
        fun <T> identity(): Function<T, T> = Function { it }
    }
}
