/*
 * UI tests for ShowActivity, driven through AppDriver. One test reaches the screen from the app
 * menu and checks the header text, the links, switching seasons and paging in the episode grid.
 * The other opens the screen directly and checks where episode taps lead: the video player with
 * its child-security flag, a members-only prompt, or PbsVideoBackupActivity. AppDriver.activity
 * always holds the activity being checked, and open replaces it.
 */
package com.calravel.pma.feature.pbs.mm.ui

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.pma.feature.main.view.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShowActivityTest {
    /**
     * Each text is used as its own failure message, so a failing run names the text it could not
     * find.
     */
    private fun shows(vararg texts: String) = texts.forEach { assertNotNull(it, AppDriver.find(it)) }

    /**
     * Each panel has its own R.id.grid, so the lookup starts at the panel to get the right one.
     */
    private fun grid(panel: Int) = AppDriver.activity!!.findViewById<View>(panel).findViewById<RecyclerView>(R.id.grid)

    private fun open(id: String, title: String) {
        // setup() takes the activity through create, start and resume with the starter intent, and
        // the settle lets the show load before the test taps anything.
        AppDriver.activity = Robolectric.buildActivity(ShowActivity::class.java, ShowActivity.starter(id, title)).setup().get()
        AppDriver.settle()
    }

    @Test
    fun showFromOnDemandWithSeasonsAndPaging() {
        AppDriver.start()
        AppDriver.tap("Open menu")
        AppDriver.tap("On Demand")
        AppDriver.tap("Nature")
        shows("Stay connected with Nature", "Recent", "Episodes", "S2 Ep4 | 1h 00m 00s", "Wolf pups", "Nature at 40", "Special | 1h 30m 00s")
        assertTrue(AppDriver.screen().contains("The best of wildlife films"))
        // Only two link views are added for the show's links.
        assertEquals(2, AppDriver.activity!!.findViewById<ViewGroup>(R.id.stay_connected_links).childCount) // myspace is dropped
        AppDriver.tap("Season")
        AppDriver.tap("Season 2")
        shows("Ep1 | 56m 10s", "Ep2 | 55m 00s")
        val episodes = grid(R.id.episodes)
        // The count of 4 is a page of three episodes plus the load-more row.
        assertEquals(4, episodes.adapter!!.itemCount) // a page of 3 and "load more"
        // Right after the first scroll to the load-more row the count is still 4; the fourth
        // episode only shows after scrolling there a second time.
        episodes.scrollToPosition(3)
        AppDriver.settle()
        assertEquals(4, episodes.adapter!!.itemCount)
        episodes.scrollToPosition(3)
        AppDriver.settle()
        shows("Ep4 | 1h 00m 00s")
        AppDriver.tap("Season")
        AppDriver.tap("First Season")
        // The episodes panel is hidden when its list comes back empty, while the extras gallery
        // still shows.
        assertFalse(AppDriver.activity!!.findViewById<View>(R.id.episodes).isShown) // its only episode has expired
        shows("An eagle fishing")
    }

    @Test
    fun playOrAskForPassport() {
        AppDriver.start()
        open("show-nature", "Nature")
        // Scrolling to position 3 binds the views for Owls and Wolves so that they can be tapped.
        grid(R.id.episodes).scrollToPosition(3) // recent: Whales, Bears, Owls, Wolves
        AppDriver.settle()
        AppDriver.tap("Owls")
        shows("This video is for KAWC Passport members.")
        AppDriver.tap("Cancel")
        AppDriver.tap("Wolves")
        var args = VideoPlayerActivity.Arguments.from(AppDriver.activity!!.intent)
        // Wolves opens the player with child security on, while George's song, checked below,
        // opens with it off.
        assertEquals("http://127.0.0.1:18089/pbs/video/wolves-720.m3u8" to true, args.videoPath to args.childSecurity)
        open("show-george", "Curious George")
        // This show has no season picker.
        assertNull(AppDriver.find("Season"))
        AppDriver.tap("George's song")
        args = VideoPlayerActivity.Arguments.from(AppDriver.activity!!.intent)
        assertEquals("http://127.0.0.1:18089/pbs/video/george-song.m3u8" to false, args.videoPath to args.childSecurity)
        open("show-george", "Curious George")
        AppDriver.tap("George Goes to Town")
        // This item opens PbsVideoBackupActivity instead of the video player.
        assertEquals(PbsVideoBackupActivity::class.java, AppDriver.activity!!.javaClass)
    }
}
