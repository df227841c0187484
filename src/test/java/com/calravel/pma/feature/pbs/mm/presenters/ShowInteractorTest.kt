/*
 * Tests ShowInteractor against responses from StubServer. The static helpers turn one asset into a
 * ViewInfo, pick an image by profile and detect a kids audience; these are called synchronously
 * through blockingGet. The instance methods load a show, a season and further pages, and deliver
 * their results through callbacks. The Calls recorder collects those results, and the test settles
 * the looper so the asynchronous chains can finish. A tablet qualifier changes which video
 * rendition is chosen.
 */
package com.calravel.pma.feature.pbs.mm.presenters

import com.calravel.AppDriver
import com.calravel.pma.feature.pbs.mm.data.net.PbsMediaManager
import com.calravel.pma.feature.pbs.mm.data.net.dto.Link
import com.calravel.pma.feature.pbs.mm.presenters.dto.ViewInfo
import com.calravel.stubs.StubServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ShowInteractorTest {
    /**
     * The API is built when the test instance is created, but it sends no request until a test
     * calls it, which each test does only after StubServer.start().
     */
    private val api = PbsMediaManager().api()

    /**
     * Fetches the asset by id, blocks until it arrives and converts it; the result is null for an
     * asset with neither videos nor player code, as the eagles case shows.
     */
    private fun video(id: String) = ShowInteractor.createVideoViewInfo(api.getAsset(id).blockingGet())

    @Test
    fun videoChoiceOnPhone() {
        StubServer.start()
        val wolves = video("a-wolves")!!
        // On a phone the 720 rendition is picked for the right side, which holds a stream URL; the
        // tablet test gets the 1080 one for the same asset.
        assertEquals("http://127.0.0.1:18089/pbs/video/wolves-720.m3u8", wolves.video.right)
        // Chapter offsets start at 0, so the second entry is where the next chapter begins.
        assertArrayEquals(longArrayOf(0, 600_500), wolves.chapters)
        assertEquals(listOf("S2 Ep1 | 56m 10s", "nature", "Nature", "http://www.pbs.org/video/wolves-xyz"),
            listOf(wolves.subtitle, wolves.showSlug, wolves.showTitle, wolves.webPage))
        assertEquals("http://127.0.0.1:18089/pbs/video/bears.mp4", video("a-bears")!!.video.right)
        val owls = video("a-owls")!! // for members; the player checks Passport
        assertTrue(owls.passport)
        assertEquals("http://127.0.0.1:18089/pbs/video/owls.m3u8", owls.video.right)
        // With no playable file, the left side carries embed HTML instead of a URL.
        assertEquals("<iframe src='https://player.pbs.org/partnerplayer/whales/?topbar=false&autoplay=true&callsign=KAWC' allowfullscreen></iframe>",
            video("a-whales")!!.video.left)
        assertNull(video("a-eagles")) // neither videos nor player code
        val nature = api.getShow("nature").blockingGet().data.attributes
        // Returns the URL of the image whose profile matches, and null when the show has no image
        // of that profile.
        assertEquals("http://127.0.0.1:18089/pbs/img/nature.jpg", ShowInteractor.searchImage(nature.images, "show-mezzanine16x9"))
        assertNull(ShowInteractor.searchImage(nature.images, "show-logo"))
        assertFalse(ShowInteractor.containsKidsScope(nature.audience))
        assertTrue(ShowInteractor.containsKidsScope(api.getShow("curious-george").blockingGet().data.attributes.audience))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun videoChoiceOnTablet() {
        StubServer.start()
        assertEquals("http://127.0.0.1:18089/pbs/video/wolves-1080.m3u8", video("a-wolves")!!.video.right)
    }

    /**
     * Keeps only what the assertions read: link profiles, season titles, and gallery titles with
     * "*" appended for items that have the passport flag. Every callback overwrites its entry, so
     * each assertion sees the latest delivery for that gallery.
     */
    private class Calls : ShowScreen.Interactor.Callbacks {
        val galleries = HashMap<Any, List<String>>()
        var next: ShowScreen.Interactor.Next? = null
        var seasons = listOf<String>()
        var links = listOf<Link.Profile>()
        override fun onShowResult(info: ViewInfo, links: List<Link>, isForKids: Boolean) { this.links = links.map { it.profile() } }
        override fun onShowError(e: Throwable) {}
        override fun onSeasonsResult(seasons: List<ViewInfo>, currentIndex: Int) { this.seasons = seasons.map { it.title } }
        override fun onSeasonsError(e: Throwable) {}
        override fun onGetVideoResult(info: ViewInfo) {}
        override fun onGetVideoError(e: Throwable) {}
        override fun onGenericResult(client: Any, data: List<ViewInfo>, next: ShowScreen.Interactor.Next?) {
            galleries[client] = data.map { it.title + if (it.passport) "*" else "" }
            // Only the episodes gallery keeps its paging token, and a later delivery with null
            // clears it, which is checked after loadMore.
            if (client == ShowScreen.Gallery.EPISODES) this.next = next
        }
        override fun onGenericError(client: Any, e: Throwable) { galleries[client] = listOf("error") }
        override fun onHeaderInfo(info: ViewInfo) {}
    }

    @Test
    fun galleriesFilteredAndPaged() {
        StubServer.start()
        val c = Calls()
        val interactor = ShowInteractor(c)
        interactor.loadShow("nature")
        // Settling gives the asynchronous show, season and gallery requests time to deliver their
        // callbacks before the assertions run.
        AppDriver.settle(10)
        assertEquals(listOf("Recent", "Season 2", "First Season"), c.seasons)
        assertEquals(listOf(Link.Profile.facebook, Link.Profile.producer), c.links)
        // expired Eagles left out; Owls needs Passport
        assertEquals(listOf("Whales", "Bears", "Owls*", "Wolves", "Nature at 40"), c.galleries[ShowScreen.Gallery.EPISODES])
        assertEquals(listOf("Nature at 40"), c.galleries[ShowScreen.Gallery.SPECIALS])
        // The nature show never delivers a show-extras gallery, so the map has no key for it at
        // all, not an empty list.
        assertNull(c.galleries[ShowScreen.Gallery.SHOW_EXTRAS])
        interactor.loadSeason("season-nature-2")
        AppDriver.settle(10)
        assertEquals(listOf("Wolves", "Owls*", "Bears"), c.galleries[ShowScreen.Gallery.EPISODES])
        // Loading with the season's token replaces the episodes entry with the second page only:
        // one item, and no further token.
        interactor.loadMore(c.next!!)
        AppDriver.settle(10)
        assertEquals(listOf("Whales"), c.galleries[ShowScreen.Gallery.EPISODES])
        assertNull(c.next)
        interactor.loadSeason("season-nature-1")
        AppDriver.settle(10)
        // Every episode of the first season is filtered out, yet an empty list is still delivered,
        // while its extras arrive separately.
        assertEquals(listOf<String>(), c.galleries[ShowScreen.Gallery.EPISODES])
        assertEquals(listOf("An eagle fishing"), c.galleries[ShowScreen.Gallery.EXTRAS])
        // A new interactor shares the same Calls, so its results overwrite the entries left by the
        // earlier loads.
        ShowInteractor(c).loadShow("curious-george")
        AppDriver.settle(10)
        assertEquals(listOf("George's song"), c.galleries[ShowScreen.Gallery.SHOW_EXTRAS])
        ShowInteractor(c).loadSeason("no-such-season")
        AppDriver.settle(10)
        // An unknown season id reaches onGenericError under the episodes key.
        assertEquals(listOf("error"), c.galleries[ShowScreen.Gallery.EPISODES])
    }
}
