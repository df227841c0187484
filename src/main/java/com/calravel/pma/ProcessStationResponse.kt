/*
 * Adapts StationService.processStationResponse into an RxJava Function, so a Retrofit Station
 * response can be flat-mapped into a Maybe of Station.
 */
package com.calravel.pma

import com.calravel.rbm.data.Station

import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.functions.Function

import retrofit2.Response

object ProcessStationResponse : Function<Response<Station>, MaybeSource<out Station>> {
    override fun apply(response: Response<Station>): MaybeSource<out Station> {
        return StationService.processStationResponse(response)
    }
}
