/*
 * RxJava error consumer that logs a station-group failure, with stack trace, under
 * StationService's tag.
 */
package com.calravel.pma

import android.util.Log

import io.reactivex.rxjava3.functions.Consumer

object LogStationGroupError : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Log.e(StationService.TAG, "stationGroup error", error)
    }
}
