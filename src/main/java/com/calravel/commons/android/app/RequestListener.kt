package com.calravel.commons.android.app

/**
 * Receives the outcome of each execute call on the main thread, as exactly one success or one
 * failure.
 */
interface RequestListener<T> {
    fun onRequestSuccess(result: T)
    fun onRequestFailure(requestException: RequestException)
}
