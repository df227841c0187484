/*
 * A value tagged as left or right. left and right return the stored value with an unchecked cast,
 * so callers should check isRight first.
 */
package com.calravel.commons.funx

import com.calravel.commons.func.Function

@Suppress("UNCHECKED_CAST")
class Either<L, R> private constructor(private val value: Any?, val isRight: Boolean) {
    val isLeft get() = !isRight
    val left: L get() = value as L
    val right: R get() = value as R

    fun <R2> map(f: Function<R, R2>): Either<L, R2> =
        if (isRight) Companion.right(f.apply(right)) else this as Either<L, R2>

    fun <L2, R2> mapBoth(fl: Function<L, L2>, fr: Function<R, R2>): Either<L2, R2> =
        if (isRight) Companion.right(fr.apply(right)) else Companion.left(fl.apply(left))

    companion object {
        @JvmStatic
        fun <L, R> left(value: L) = Either<L, R>(value, false)

        @JvmStatic
        fun <L, R> right(value: R) = Either<L, R>(value, true)
    }
}
