/*
 * Wraps any exception thrown by a RequestTask's background work before it is passed to
 * onRequestFailure.
 */
package com.calravel.commons.android.app

class RequestException(cause: Throwable) : Exception(cause)
