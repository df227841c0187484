/*
 * RxJava error consumer that logs a failed station fetch, with stack trace, under StationService's
 * tag.
 */
package com.calravel.pma

import android.util.Log

import io.reactivex.rxjava3.functions.Consumer

object LogGetStationError : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.e(StationService.TAG, "getStation error", error)
    }
}
