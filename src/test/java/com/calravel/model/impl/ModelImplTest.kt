/*
 * Checks what the app model builds from the stub server's station group: the station list, the
 * selected and primary station, the filtered live layouts and the segment feeds. The settings and
 * model are app-wide objects shared by every test. restore puts back the captured selected station
 * id and resets the user, so a test that picks a station or signs in does not change the next one.
 * load starts the stub server and blocks until the station service has the group, so it must run
 * before any model query that needs stations. layouts renders a station's live layouts as
 * "type:header" strings, so their order and filtering compare as plain lists.
 */
package com.calravel.model.impl

import com.calravel.App
import com.calravel.AppDriver
import com.calravel.AppModule
import com.calravel.rbm.data.DisplayMethod
import com.calravel.stubs.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ModelImplTest {
    private val settings = App.getSettings()
    /**
     * Captured when the test instance is created, before any test changes the selection, so
     * restore can write it back.
     */
    private val selected = settings.selectedStationId
    private val model = App.ctx().model()

    @After
    fun restore() {
        settings.selectedStationId = selected
        // Undoes the setUser call of the sign-in test, so later tests start without that member
        // account.
        settings.setUser("", "")
    }

    /**
     * The server handle from start is dropped; only the blocking load matters, and the model reads
     * the stations it stores.
     */
    private fun load() = StubServer.start().let { AppModule.stationService().stationGroup.blockingGet() }

    /**
     * getStation(id)!! throws if the id is not in the loaded group; a null headerTitle prints as
     * "null", which is why underwriting layouts read "Underwriting:null".
     */
    private fun layouts(id: Int) = model.getLiveStationLayouts(model.getStation(id)!!).map { "${it.layoutType}:${it.headerTitle}" }

    @Test
    @Config(qualifiers = "h1600dp")
    fun liveTabShowsTheStationsWithTheirLayoutsAndFeedItems() {
        AppDriver.start()
        // A text counts as shown only when AppDriver.find returns a view for it.
        val shown = { text: String -> AppDriver.find(text) != null }
        for (text in listOf("KAWC 88.9", "KAWC News", "On Air", "Local News", "Interview: the new college president", "Favorites",
                "Yuma Hardware", "Recently played")) assertTrue(text, shown(text))
        // Members-only content stays hidden because no user is set at this point.
        assertFalse(shown("Members only"))
        // Switching tabs replaces the first station's cards with the second station's layouts and
        // feed items.
        AppDriver.tap("KAWC News")
        for (text in listOf("Headlines", "Storm moves east", "The Florida Channel today", "9:00 AM Capitol Update",
                "Desert Credit Union", "On TV", "TV Now")) assertTrue(text, shown(text))
    }

    @Test
    fun stationsSelectionAndPrimaryStationComeFromTheStationService() {
        load()
        // The group's order is kept as the service returns it: 586, 587, then 14.
        assertEquals(listOf(586, 587, 14), model.stations.map { it.id })
        assertEquals("KAWC 88.9", model.primaryStation.name)
        // Assigning the selected station writes its id through to settings, and the index is its
        // position in stations (14 is third, so 2).
        model.liveSelectedStation = model.getStation(14)
        assertEquals(14, settings.selectedStationId)
        assertEquals(2, model.liveSelectedStationIndex)
        assertEquals(14, model.liveSelectedStation!!.id)
        assertFalse(model.triton.isPresent)
    }

    @Test
    fun liveLayoutsAreFilteredSortedAndGetFavorites() {
        load()
        // members-only hidden while signed out, tablet-only HTML dropped, favorites at position 2
        assertEquals(listOf("Schedule:On Air", "RSS:Local News", "Favorite:Favorites", "Underwriting:null", "Playlist:Recently played"), layouts(586))
        // the layout of an ended underwriting is removed
        assertEquals(listOf("RSS:Headlines", "RSS:The Florida Channel today", "Favorite:Favorites", "Underwriting:null", "PBS Schedule:On TV"), layouts(14))
        // Authenticated content exists in the group while no user is signed in, so it is not yet
        // authorized.
        assertTrue(model.hasAuthenticatedContent())
        assertFalse(model.isUserAuthorized())

        // Layouts are recomputed on each call, so after sign-in the members-only RSS layout joins
        // station 586's list.
        settings.setUser("member@kawc.org", "member")
        assertTrue(model.isRbmUserAuthorized())
        assertTrue("RSS:Members only" in layouts(586))
        val news = model.getStation(14)!!
        // These indices address the raw stationLayouts, not the filtered list from layouts(14), so
        // they do not line up with it; index 3 yields no underwriting.
        assertEquals("Desert Credit Union", model.getUnderwriting(news, news.stationLayouts[2])!!.campaignName)
        assertEquals(null, model.getUnderwriting(news, news.stationLayouts[3]))
    }

    @Test
    fun segmentFeedsPutSelectedItemsFirstAndMixInAds() {
        load()
        val kawc = model.getStation(586)!!
        // Layout 1 of station 586 is its news feed; the selected item comes first and an ad with
        // an empty title is mixed in at index 2.
        val items = model.loadSegments(kawc, kawc.stationLayouts[1]).segments
        assertEquals(listOf("Interview: the new college president", "City council approves new water plan", ""), items.take(3).map { it.title })
        assertTrue(items[0].isSelected)
        assertEquals("Interview: the new college president", model.getSegment(items[0]).title)
        // getSegment turns the ad's short info into a segment that opens its own link in the
        // browser.
        val ad = model.getSegment(items[2])
        assertEquals(DisplayMethod.IN_BROWSER_LINK, ad.displayMethod)
        assertEquals("https://example.com/hardware", ad.url)
        assertEquals(6, items.size)

        val news = model.getStation(14)!!
        // The second station's first layout yields three items, and its second layout yields a
        // schedule whose first title holds the time.
        assertEquals(3, model.loadSegments(news, news.stationLayouts[0]).segments.size)
        assertEquals("6:00 AM Florida Crossroads", model.loadSegments(news, news.stationLayouts[1]).segments[0].title)
        // An address that does not parse yields an empty segment list instead of an error.
        assertTrue(model.loadSegments("not a url").segments.isEmpty())
    }
}
