/*
 * Opens the in-app web screen and checks its overflow menu, which shows history moves, refresh and
 * open in browser, Share only when a segment is attached, and queuing audio given in the
 * arguments. It also checks the launch arguments built from a bare address. open starts the app,
 * launches the arguments and returns the WebView of the web screen.
 */
package com.calravel.pma.feature.main.view

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.commons.extension.android.content.start
import com.calravel.pma.feature.player.view.PlayerControlHelper
import com.calravel.rbm.data.Segment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    private val a = "https://www.kawc.org/a"
    private val b = "https://www.kawc.org/b"

    private fun open(args: WebActivity.Arguments): WebView {
        AppDriver.start()
        args.launcher().start(AppDriver.activity!!)
        AppDriver.settle()
        assertEquals(WebActivity::class.java, AppDriver.activity!!.javaClass)
        return AppDriver.activity!!.findViewById(R.id.web_view)
    }

    @Test
    fun browsesBackForwardRefreshAndOpensInBrowser() {
        val audio = "http://127.0.0.1:18089/streams/spotlight-1001.mp3"
        // The extra audio address is queued in the player as a segment.
        val web = open(WebActivity.Arguments(Uri.parse(a), "Yuma page", true, audio))
        assertEquals(a, web.url)
        AppDriver.find("Yuma page")!!
        assertEquals(audio, PlayerControlHelper.Enqueuer.getEnqueuedSegment()!!.audioUrl)
        AppDriver.tap("More")
        // There is no history yet, so Back is absent, and Share is missing because no segment was
        // given.
        assertNull(AppDriver.find("Back"))
        assertNull(AppDriver.find("Share"))
        // a followed link
        shadowOf(web).apply { pushEntryToHistory(a); pushEntryToHistory(b); performSuccessfulPageLoadClientCallbacks() }
        web.loadUrl(b)
        AppDriver.tap("More")
        AppDriver.tap("Back")
        assertEquals(a, web.url)
        web.loadUrl(a) // the page loads again, which syncs the menu
        AppDriver.tap("More")
        AppDriver.tap("Forward")
        assertEquals(b, web.url)
        AppDriver.tap("More")
        AppDriver.tap("Refresh")
        assertEquals(a, web.url)
        AppDriver.tap("More")
        AppDriver.tap("Open in browser")
        // Open in browser sends the current address out as a view intent.
        assertEquals(Intent.ACTION_VIEW to Uri.parse(a), AppDriver.outside.last().let { it.action to it.data })
        AppDriver.activity!!.onBackPressed()
        // Back on this screen leaves the WebView showing a blank data page.
        assertEquals("data:text/plain;utf-8,", web.url)
    }

    @Test
    fun sharesTheSegmentOfThePage() {
        val segment = Segment().apply { title = "Desert Water Rights"; url = a }
        // Attaching a segment makes Share appear in the menu.
        open(WebActivity.Arguments(Uri.parse(a), "Page", segment = segment))
        AppDriver.tap("Share")
        assertEquals(Intent.ACTION_CHOOSER, AppDriver.outside.last().action)
    }

    @Test
    fun launchArgsOfAnAddress() {
        // The arguments are stored in the bundle under the launch-args key.
        val args = WebFragment.bundleOfLaunchArgs("www.kawc.org/news", "News")
            .getParcelable<WebActivity.Arguments>("com.publicmediaapps.kawc.LAUNCH_ARGS")
        assertEquals(WebActivity.Arguments(Uri.parse("http://www.kawc.org/news"), "News"), args)
    }
}
