package com.calravel.commons.android.view

/**
 * Anything that refreshes itself from a value of type T when updateWith is called.
 */
interface UpdatableWith<T> {
    fun updateWith(value: T)
}
