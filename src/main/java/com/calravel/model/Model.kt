/*
 * Declares the data surface that screens depend on: APIs, registration, stations and their
 * layouts, segment loading, favorites, underwriting, migration and authorization checks. It holds
 * no implementation, so the nullability shown here is what implementers must keep.
 */
package com.calravel.model

import com.annimon.stream.Optional
import com.calravel.model.entity.StationGroup
import com.calravel.pma.feature.favorites.entity.FavoriteManger
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.pma.feature.registration.entity.RegistrationModel
import com.calravel.pma.feature.triton.entity.Triton
import com.calravel.pra.migration.Migration
import com.calravel.rbm.RbmApi
import com.calravel.rbm.api.RbmWebApi
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.Underwriting

interface Model {
    val rbmWebApi: RbmWebApi
    val rbmApi: RbmApi
    val registration: RegistrationModel
    val stationGroup: StationGroup
    val stations: List<Station>
    /**
     * The only writable property; callers can change the live station, and null is a legal value,
     * unlike primaryStation.
     */
    var liveSelectedStation: Station?
    val liveSelectedStationIndex: Int
    val primaryStation: Station
    val childSecurity: ChildSecurity
    /**
     * Wrapped in an annimon Optional, so callers must handle an absent value.
     */
    val triton: Optional<Triton>

    fun getStation(id: Int): Station?

    fun getLiveStationLayouts(station: Station): List<StationLayout>

    fun hasAuthenticatedContent(): Boolean

    /**
     * Two loading paths yield the same SegmentFeed type: one from a station layout with an
     * optional parent station, and one from a URL.
     */
    fun loadSegments(parentStation: Station?, stationLayout: StationLayout): SegmentFeed

    fun loadSegments(url: String): SegmentFeed

    fun getSegment(info: SegmentShortInfo): Segment

    fun getFavoriteManger(station: Station): FavoriteManger

    fun getUnderwriting(station: Station, stationLayout: StationLayout?): Underwriting?

    fun migration(): Migration.Model

    fun isRbmUserAuthorized(): Boolean

    fun isUserAuthorized(): Boolean
}
