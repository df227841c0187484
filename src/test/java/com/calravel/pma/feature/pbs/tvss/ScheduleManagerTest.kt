/*
 * Tests the ScheduleManager held by the PbsTvss injector: loading one day's schedule with images,
 * caching per station and day, finding listings by feed short name, choosing an image for each
 * listing, reporting an unknown callsign as an error, and matching a listing to a program. The
 * internal settled() extension subscribes once and keeps settling the looper until the Single
 * ends, or until 100 rounds pass. It is shared with other tests in the package.
 */
package com.calravel.pma.feature.pbs.tvss

import com.calravel.AppDriver
import com.calravel.pma.feature.pbs.tvss.assembly.PbsTvss
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing
import com.calravel.stubs.StubServer
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.observers.TestObserver
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** Waits, running the main looper, until the single ends */
internal fun <T : Any> Single<T>.settled(): TestObserver<T> = test().also { o ->
    repeat(100) { if (!o.await(0, TimeUnit.MILLISECONDS)) AppDriver.settle(1) }
}

@RunWith(RobolectricTestRunner::class)
class ScheduleManagerTest {
    /**
     * The injector hands back the same manager on every call, so its cache carries over across
     * calls within a test.
     */
    private val sm = PbsTvss.injector().scheduleManager
    private val monday = DateTime(2024, 6, 10, 15, 30)

    @Test
    fun scheduleWithImagesAndCaches() {
        StubServer.start()
        assertSame(sm, PbsTvss.injector().scheduleManager)
        val s = sm.loadScheduleWithImages(586, "KAWC", monday).settled().values().single()
        // A request for the start of the same day returns the identical object, so the cache is
        // kept per day rather than per exact time.
        assertSame(s, sm.loadScheduleWithImages(586, "KAWC", monday.withTimeAtStartOfDay()).settled().values().single())
        val l = s.searchFeedListingsByShortName("KAWCDT")
        // The listing at index 3 starts at noon of the requested day.
        assertEquals(monday.withTimeAtStartOfDay().plusHours(12), l[3].dateTime)
        val img = "http://127.0.0.1:18089/pbs/img/"
        // Iconic when the Banner is not 16:9; Banner before Staple; the matched program's logo; nothing
        assertEquals(listOf(null, img + "george-iconic.jpg", null, img + "nature-banner.jpg", null, "http://127.0.0.1:18089/feeds/img/nature.png", null, null),
            l.map(ScheduleManager::getImage))
        // The same callsign under station 14 gives a different object with the same main-feed
        // titles, plus a second feed.
        val other = sm.loadScheduleWithImages(14, "KAWC", monday).settled().values().single()
        assertNotSame(s, other)
        assertEquals(l.map { it.title }, other.searchFeedListingsByShortName("KAWCDT").map { it.title })
        assertEquals(listOf("Create"), other.searchFeedListingsByShortName("KAWCDT2").map { it.title })
        // An unknown callsign makes the Single fail with an HttpException instead of giving an
        // empty schedule.
        sm.loadScheduleWithImages(586, "NOPE", monday).settled().assertError(HttpException::class.java)
    }

    /**
     * Builds a Listing from a title and a NOLA root, and turns a matched program into "title
     * isEnabled"; when nothing matches, the Maybe is empty and the result is "none".
     */
    private fun match(title: String, nola: String?) = sm.findAssociatedProgram(Listing().also { it.title = title; it.nola_root = nola }, 586, "KAWC")
        .map { "${it.title} ${it.isEnabled}" }.defaultIfEmpty("none").settled().values().single()

    @Test
    fun listingToProgram() {
        StubServer.start()
        assertEquals("Nature true", match("Nature", "NATU"))
        // A title that continues after a colon still matches the program of the same NOLA root.
        assertEquals("Nature true", match("Nature: Owls", "NATU"))
        assertEquals("Curious George false", match("Curious George", "CGEO"))
        // Without a NOLA root the title still matches regardless of case, but an extra letter, as
        // in "Natures", does not match.
        assertEquals("Nature true", match("NATURE", null))
        assertEquals("none", match("Natures", null))
        assertEquals("none", match("Arizona", null)) // no NOLA root matches nothing
        assertEquals("none", match("PBS NewsHour", "NEWH"))
    }
}
