/*
 * Drives StationService against the stub server. It covers loading the station group, copying its
 * ids into settings, a cache that lasts about a day, fetching single stations, keeping the user's
 * added, moved and deleted stations in order, and classifying error responses and playability. The
 * settings id lists and the user are shared app state, so they are captured when the test is
 * created and restored after each test. The service is built only after the stub server has
 * started.
 */
package com.calravel.pma

import com.calravel.App
import com.calravel.AppModule
import com.calravel.stubs.StubServer
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class StationServiceTest {
    private val settings = App.getSettings()
    private val all = settings.allStationIds
    private val group = settings.groupStationIds
    private val service = StubServer.start().let { AppModule.stationService() }

    @After
    fun restore() {
        settings.allStationIds = all
        settings.groupStationIds = group
        settings.setUser("", "")
    }

    /**
     * Reads the group already held in memory, so it shows edits without a reload.
     */
    private fun ids() = service.stationGroupFromMem.stations.map { it.id }

    @Test
    fun stationGroupIsLoadedStoredAndCachedForADay() {
        // Subscribing before the first load lets the observer count emissions: the load makes one,
        // a cached read makes none, and an explicit refresh makes a second.
        val published = service.stationGroupUpdates.test()
        val group = service.stationGroup.blockingGet()
        assertEquals(listOf(586, 587, 14), group.stations.map { it.id })
        assertEquals(586, group.getById(587)!!.parentId)
        assertEquals(listOf(586, 587, 14), settings.groupStationIds)
        assertEquals(listOf(586, 587, 14), settings.allStationIds)
        // Just after a load, more than 23 hours remain before the cached group expires.
        assertTrue(service.timeToExpiration > 23 * 3600_000L)
        assertEquals(listOf(586, 587, 14), service.stationGroup.blockingGet().stations.map { it.id })
        published.assertValueCount(1)
        service.refreshStations()
        published.assertValueCount(2)

        // Station 99 is not part of the group; getStation fetches it and keeps it in memory, so
        // the second lookup finds it.
        assertNull(service.getStationFromMemOrNull(99))
        assertEquals("KAWC Classical", service.getStation(99).name)
        assertNotNull(service.getStationFromMemOrNull(99))
        // retired (400 RecordNotFound) and unknown (404) stations give nothing
        for (id in listOf(13, 12345)) assertTrue(runCatching { service.getStation(id) }.exceptionOrNull() is NoSuchElementException)
    }

    @Test
    fun addedMovedAndDeletedStationsKeepTheirOrderInSettingsAndNextLoad() {
        service.stationGroup.blockingGet()
        service.addUserStation(service.getStation(99))
        // Adding the same station twice leaves one entry at the end of the list.
        service.addUserStation(service.getStation(99))
        assertEquals(listOf(586, 587, 14, 99), settings.allStationIds)
        // A refresh rebuilds the group from settings.allStationIds, so the stored order is the
        // order of the next load.
        assertEquals(listOf(586, 587, 14, 99), service.refreshStations().stations.map { it.id })

        // Moves index 2 to index 0: [586, 587, 14, 99] becomes [14, 586, 587, 99].
        service.moveStation(2, 0)
        assertEquals(listOf(14, 586, 587, 99), ids())
        assertEquals(listOf(14, 586, 587, 99), settings.allStationIds)
        assertEquals(listOf(14, 586, 587, 99), service.refreshStations().stations.map { it.id })

        service.deleteStations(listOf(99))
        assertEquals(listOf(14, 586, 587), ids())
        assertEquals(listOf(14, 586, 587), settings.allStationIds)
        assertEquals(listOf(14, 586, 587), service.refreshStations().stations.map { it.id })
    }

    @Test
    fun stationsThatAreGoneAreSkippedAndOtherErrorsFail() {
        // Ids 13 and 12345 stand for the retired and unknown stations; they are dropped from the
        // refresh while 99 is kept in its place.
        settings.allStationIds = listOf(586, 587, 14, 13, 12345, 99)
        assertEquals(listOf(586, 587, 14, 99), service.refreshStations().stations.map { it.id })

        // processStationResponse turns an error response into a stream that completes empty for a
        // missing station and fails with HttpException for any other error.
        fun process(code: Int, body: String) =
            StationService.processStationResponse(Response.error(code, body.toResponseBody())).test()
        process(404, "").assertNoValues().assertComplete()
        process(400, "<errors><error>ActiveRecord::RecordNotFound</error></errors>").assertNoValues().assertComplete()
        process(400, "<errors><error>date is invalid</error></errors>").assertError(HttpException::class.java)
        process(503, "").assertError(HttpException::class.java)
    }

    @Test
    fun authenticatedStationIsPlayableOnlyForASignedInUser() {
        settings.allStationIds = listOf(586, 587, 14, 99)
        val group = service.refreshStations()
        // Station 99 needs a signed-in user, while 586 plays without one and a null station never
        // plays.
        assertFalse(StationService.isStationPlayable(group.getById(99)))
        assertTrue(StationService.isStationPlayable(group.getById(586)))
        assertFalse(StationService.isStationPlayable(null))

        settings.setUser("member@kawc.org", "member")
        assertTrue(StationService.isStationPlayable(service.refreshStations().getById(99)))
        // Input [14, 587, 586] becomes [14, 586, 587]: 587 is moved after its parent 586, and 14
        // keeps its place.
        assertEquals(listOf(14, 586, 587), StationService.sortStationByHierarchy(group.stations.take(3).reversed()).map { it.id })
        // The group id comes from the app context, not from the loaded group.
        assertEquals(586, StationService.stationGroupId(App.ctx()).asInt)
    }
}
