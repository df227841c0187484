/*
 * Holds a value or an exception. Success depends only on the exception being null, so
 * success(null) still counts as a success.
 */
package com.calravel.commons.func.trycatch

class Try<T> private constructor(private val value: T?, val exception: Throwable?) {
    val isSuccess get() = exception == null
    val isFailure get() = exception != null

    fun get(): T? = value

    companion object {
        @JvmStatic
        fun <T> success(value: T?) = Try(value, null)

        @JvmStatic
        fun <T> failure(exception: Throwable) = Try<T>(null, exception)
    }
}
