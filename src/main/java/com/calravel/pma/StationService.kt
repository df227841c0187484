/*
 * Keeps an in-memory cache of stations and serves a station group from it, loading from the
 * network when the cache is empty or more than a day old. A network load reads the group id from
 * resources or settings and fetches that group. It merges the group's ids with the stored all-id
 * and group-id lists through StationUpdateCalc, fetches the remaining ids one by one, and writes
 * the new lists back to settings. A successful load sets the timestamp, replaces the cache and
 * emits on stationGroupUpdates. Several methods block the calling thread.
 */
package com.calravel.pma

import android.content.Context
import android.util.Log
import com.annimon.stream.Exceptional
import com.annimon.stream.Optional
import com.annimon.stream.OptionalInt
import com.annimon.stream.Stream
import com.google.common.collect.Collections2
import com.calravel.App
import com.calravel.R
import com.calravel.commons.collect.CollectionUtils
import com.calravel.commons.lang.LangUtils
import com.calravel.configuration.SettingsProvider
import com.calravel.model.entity.StationGroup
import com.calravel.rbm.api.RbmWebApi
import com.calravel.rbm.data.Codec
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.extra.ExtrasService
import com.calravel.refactoring.persistence.mem.MemoryStorage
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.threeten.bp.Duration
import org.threeten.bp.temporal.ChronoUnit
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong

class StationService(private val context: Context, private val rbmWebApi: RbmWebApi, private val settings: SettingsProvider) {

    /**
     * All four lists are fixed in init from the constructor arguments. newCustomIds is taken from
     * the merged newAllIds, not from customIds, so it follows whatever the merge kept.
     */
    class StationUpdateCalc(val allIds: List<Int>,
                            val groupIds: List<Int>,
                            newestGroupIds: List<Int>) {

        val customIds: List<Int>
        val newGroupIds: List<Int>
        val newAllIds: List<Int>
        val newCustomIds: List<Int>

        init {
            customIds = CollectionUtils.sub(allIds, groupIds)
            newGroupIds = newestGroupIds
            newAllIds = CollectionUtils.merge(allIds, newestGroupIds, groupIds)
            newCustomIds = CollectionUtils.sub(newAllIds, newestGroupIds)
        }
    }

    private val stationsInMem: MemoryStorage<Station> = MemoryStorage()
    /**
     * Epoch millis of the last successful remote load. Zero means never loaded or cleared, which
     * drives timeToExpiration to zero.
     */
    private val stationUpdateTimestamp: AtomicLong = AtomicLong(0)

    /**
     * Only remote loads emit here; cache hits do not. New subscribers get the latest emitted group
     * replayed.
     */
    val stationGroupUpdates: BehaviorSubject<StationGroup> = BehaviorSubject.create()

    val stationGroup: Single<StationGroup>
        get() {
            val stations = stationsInMem.asList
            // An empty cache forces a network load even when the timestamp is still fresh.
            val cachedStationGroup: Maybe<StationGroup> = if (!isExpired() && !stations.isEmpty()) {
                Maybe.just(StationGroup(stations, settings.groupStationIds))
            } else {
                Maybe.empty()
            }

            // Captured when the getter runs, not when the Single is subscribed, so the stored
            // timestamp is the build time.
            val requestTime = System.currentTimeMillis()
            // defer keeps the blocking network work in updateStations from running until
            // subscription. concat subscribes here only if the cached Maybe completed empty.
            val remoteStations = Single.defer { updateStations() }
                    .doOnSuccess { stationUpdateTimestamp.set(requestTime) }
                    .doOnSuccess { stationsInMem.setAsList(it.stations) }
                    .doOnSuccess { stationGroupUpdates.onNext(it) }
                    .toMaybe()

            // The first element is the cached group when present, otherwise the remote one. Remote
            // errors are logged and then passed on to the subscriber.
            return Maybe.concat(cachedStationGroup, remoteStations)
                    .doOnError(LogStationGroupError)
                    .firstElement()
                    .toSingle()
        }

    val timeToExpiration: Long
        get() {
            // Example: last update 2 hours ago gives 24h − 2h = 79,200,000 ms. After 25 hours the
            // result goes negative, and max clamps it to 0.
            val timeSinceLastUpdate = System.currentTimeMillis() - stationUpdateTimestamp.get()
            return Math.max(0, EXPIRATION_TIMEOUT.toMillis() - timeSinceLastUpdate)
        }

    private fun isExpired(): Boolean {
        return timeToExpiration <= 0
    }

    val stationGroupFromMem: StationGroup get() {
        return StationGroup(stationsInMem.asList, settings.groupStationIds)
    }

    /**
     * Blocks until a result arrives, and memory is checked before the network. If the network
     * answer is ignorable (404), nothing is emitted and blockingFirst throws. A fetched station is
     * inserted into the cache without touching the timestamp.
     */
    fun getStation(stationId: Int): Station {
        val stationFromMem = getStationFromMemMaybe(stationId)

        val stationFromNetwork = rbmWebApi.getStation(stationId, MEDIA_TYPES_DEFAULT)
                .flatMapMaybe(StationService.Companion::processStationResponse)
                .doOnSuccess(ExtrasService::setupParentInfo)
                .doOnSuccess(stationsInMem::insert)

        return Maybe.concat(stationFromMem, stationFromNetwork)
                .doOnError(LogGetStationError)
                .blockingFirst()
    }

    fun getStationFromMemOrNull(stationId: Int): Station? {
        return getStationFromMemOptional(stationId).orElse(null)
    }

    /**
     * fromCallable defers the lookup until subscription, so the cache is read at that moment.
     */
    private fun getStationFromMemMaybe(stationId: Int): Maybe<Station> = Maybe.fromCallable{ getStationFromMemOptional(stationId) }
                .filter(IsStationPresent)
                .map(GetPresentStation)

    /**
     * Linear scan that returns the first station with a matching id.
     */
    private fun getStationFromMemOptional(stationId: Int): Optional<Station> =
            stationsInMem.stream()
                    .filter { it.id == stationId }
                    .findFirst()

    /**
     * Zeroing the timestamp and emptying the cache forces the stationGroup call below onto the
     * network. The call blocks.
     */
    fun refreshStations(): StationGroup {
        cleanStationInMem()
        return stationGroup.blockingGet()
    }

    private fun cleanStationInMem() {
        stationUpdateTimestamp.set(0)
        stationsInMem.delete(AnyStation)
    }

    fun addUserStation(station: Station) {
        val all: MutableList<Int> = App.getSettings().allStationIds
        // Duplicate ids are ignored. Neither the cache nor the group ids are touched.
        if (all.contains(station.id)) {
            return
        }
        all.add(station.id)
        settings.allStationIds = all
    }

    /**
     * from and to are positions in the cached list, and to indexes the list after removal.
     * Example: [A,B,C] with move(0,2) removes A to give [B,C], then inserts at 2 to give [B,C,A].
     * Out-of-range positions throw.
     */
    fun moveStation(from: Int, to: Int) {
        val allStations: MutableList<Station> = java.util.ArrayList(stationsInMem.asList)
        val station = allStations[from]
        allStations.removeAt(from)
        allStations.add(to, station)
        stationsInMem.setAsList(allStations)
        // The stored id list is rebuilt from the cache order, so ids that are not in the cache are
        // dropped from settings.
        val allIds: MutableList<Int> = Collections2.transform(allStations, StationIdFunction).toMutableList()
        settings.allStationIds = allIds
    }

    /**
     * Removes station ids from storage. Completely removes station in which ID matches with using predicate.
     */
    fun deleteStations(ids: Collection<Int>) {
        // The cache is filtered before settings are updated. groupStationIds is left unchanged.
        stationsInMem.update({ stations -> stations.filterNot(StationIdIn(ids)) })

        val allStationIds = settings.allStationIds
        allStationIds.removeAll(ids)
        settings.allStationIds = allStationIds
    }

    /**
     * Station update scenario.
     * 1. Load group ids from updated group config. (newest group ids)
     * 2. Merge group ids with custom from settings.
     * 3. Load metadata from RBM for all stations station from settings and newest groupIds
     * 4. Predict custom station from difference in all stations and custom stations.
     * 5. STORE new values for all station. group station ids, custom station ids.
     * 6. Prepare MetaData from RBM (for custom and group stations.)
     */
    private fun updateStations(): Single<StationGroup> {
        val groupStationIdOpt = stationGroupId(context)
        // A missing group id becomes an error of the returned Single instead of an exception.
        if (groupStationIdOpt.isEmpty) {
            return Single.error(LangUtils.error("No station id"))
        }

        // Blocking call. A thrown exception escapes into defer in stationGroup, which turns it
        // into an error of the Single.
        val groupStations = loadStationGroup(groupStationIdOpt.asInt)

        val allStationIds = settings.allStationIds
        val curGroupStationIds = settings.groupStationIds
        val newGroupStationIds = ids(groupStations)
        val stationUpdateCalc = StationUpdateCalc(allStationIds, curGroupStationIds, newGroupStationIds)

        // set new value in SP.
        val newCustomStations = loadStationsByIds(stationUpdateCalc.newCustomIds)
        settings.allStationIds = stationUpdateCalc.newAllIds
        settings.groupStationIds = stationUpdateCalc.newGroupIds

        // Group ids already store. Is safely grab config now.
        val allStations: MutableList<Station> = ArrayList(groupStations)
        allStations.addAll(newCustomStations)
        ExtrasService.setupParentInfo(allStations)
        return Single.just(StationGroup(allStations, settings.groupStationIds))
    }

    /**
     * load station group from network, sorted by group order.
     */
    private fun loadStationGroup(groupStationId: Int): List<Station> {
        // Logs and rethrows, so the failure still reaches the caller.
        return try {
            sortStationByGroupOrder(rbmWebApi.getStationGroup(groupStationId, mediaTypes)
                    .blockingGet())
        } catch (e: Exception) {
            Log.e(TAG, "loadStationGroup error", e)
            throw e
        }
    }

    private val mediaTypes: Array<Codec>
        get() = if (context is App && context.model().isUserAuthorized()) MEDIA_TYPES_AUTHORIZED else MEDIA_TYPES_DEFAULT

    /**
     * Each id is fetched in turn with a blocking call. Exceptional catches per-id failures so one
     * bad id does not abort the rest.
     */
    private fun loadStationsByIds(ids: List<Int>): List<Station> = Stream.of(ids)
            .filter(IsRealStationId)
            .map { id ->
                Exceptional.of<Station?> {
                    rbmWebApi.getStation(id, mediaTypes)
                            .flatMapMaybe(ProcessStationResponse)
                            .blockingGet()
                }.ifException { ex -> Log.e(TAG, "loadStationsByIds error", ex) }
            }
            .filter(IsStationLoaded)
            .map(GetLoadedStation)
            .toList()

    companion object {
        const val TAG = "StationService"

        // Cache lifetime used by timeToExpiration.
        @JvmField
        val EXPIRATION_TIMEOUT: Duration = Duration.of(1, ChronoUnit.DAYS)

        @JvmField
        val MEDIA_TYPES_DEFAULT: Array<Codec> = arrayOf(Codec.MP3, Codec.AAC, Codec.HLS_MP3, Codec.HLS_AAC)

        val MEDIA_TYPES_AUTHORIZED: Array<Codec> = arrayOf(Codec.MP3, Codec.AAC, Codec.AUTHENTICATED_MP3, Codec.AUTHENTICATED_AAC, Codec.HLS_MP3, Codec.HLS_AAC)

        // The resource value wins unless it is 0; after that the settings value is used. If both
        // are 0 the result is empty.
        fun stationGroupId(context: Context): OptionalInt {
            return OptionalInt.of(context.resources.getInteger(R.integer.stationId))
                    .filterNot { it == 0 }
                    .or { OptionalInt.of(SettingsProvider.getInstance().stationId) }
                    .filterNot { it == 0 }
        }

        @Deprecated("Uses static app context", ReplaceWith("stationGroupId(App.ctx()!!)", "com.calravel.pma.StationService.Companion.stationGroupId", "com.calravel.App"))
        @JvmStatic
        fun getStationGroupId(): OptionalInt {
            return stationGroupId(App.ctx()!!)
        }


        @Throws(IOException::class)
        internal fun processStationResponse(response: Response<Station>): Maybe<Station> {
            return if (response.isSuccessful) {
                // A successful response with a null body fails inside fromCallable and becomes a
                // Maybe error.
                Maybe.fromCallable{ response.body()!! }
            } else if (isIgnorableError(response)) {
                Maybe.empty() // do not fail (client will not see 404 error)
            } else {
                Maybe.error{ HttpException(response) }
            }
        }

        @Throws(IOException::class)
        internal fun isIgnorableError(response: Response<Station>): Boolean {
            // Precondition: callers pass only unsuccessful responses, otherwise
            // IllegalArgumentException is thrown.
            require(!response.isSuccessful) { "response should be unsuccessful" }
            return when (response.code()) {
                // a 400 is ignored only when its body reports "ActiveRecord::RecordNotFound"
                400 -> response.errorBody()?.string()?.contains("ActiveRecord::RecordNotFound") == true
                404 -> true
                else -> false
            }
        }

        @JvmStatic
        fun isStationPlayable(station: Station?): Boolean {
            if (station == null) return false
            // A station is unplayable when it needs authentication and the user is not authorized,
            // or when it has no streams.
            val notAuth = !App.ctx()!!.model().isUserAuthorized() && station.isAuthenticatedLiveContent
            val empty = station.streams.isEmpty()
            return !notAuth && !empty
        }

        @JvmStatic
        fun sortStationByHierarchy(stations: Collection<Station>): List<Station> {
            return StationGroup(stations).stationsOrdered
        }

        internal fun ids(stations: List<Station>): List<Int> = stations.map(StationIdOf)

        // Returns a new sorted list; the input is not reordered.
        internal fun sortStationByGroupOrder(stations: Collection<Station>): List<Station> = stations.sortedWith(StationGroupOrder)
    }
}
