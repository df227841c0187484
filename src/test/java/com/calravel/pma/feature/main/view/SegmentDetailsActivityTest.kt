/*
 * Opens the segment details screen in several ways and checks what it shows. A news item with the
 * in-app description overlay is shown through the HTML template, and its links open in the app or,
 * when asked, in the browser. The page follows the player when it skips to the next segment, a
 * program id loads that program's newest segment or fails, and a river-link segment shows the
 * linked page. segment builds a test segment whose web and stub-server audio addresses derive from
 * its name.
 */
package com.calravel.pma.feature.main.view

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.pma.feature.main.view.SegmentDetailsActivity.Companion.start
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.StationLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SegmentDetailsActivityTest {
    private val link = "https://www.kawc.org/news/more"

    private fun segment(name: String) = Segment().apply {
        title = name; url = "https://www.kawc.org/$name"; segmentDescription = "<p>About $name</p>"
        audioUrl = "http://127.0.0.1:18089/streams/$name.mp3"
    }

    /**
     * Looked up on the current activity each time, because the screen can change between calls.
     */
    private fun web() = AppDriver.activity!!.findViewById<WebView>(R.id.content_web_view)

    /**
     * Simulates a tap on a main-frame link by calling the WebView client directly; it must report
     * the link as handled, and the settle lets any started activity come up.
     */
    private fun clickLink() {
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(link)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        assertTrue(shadowOf(web()).webViewClient.shouldOverrideUrlLoading(web(), request))
        AppDriver.settle()
    }

    @Test
    fun newsTemplatePageOpensLinksInAppOrInBrowser() {
        AppDriver.start()
        // The newsFeed flag plus the selectDisplayMethod overlay makes the description render as
        // HTML instead of loading the segment's url.
        val news = segment("water").apply { newsFeed = true }
        val layout = StationLayout().apply {
            headerTitle = "Local News"
            elementOverlays.add(StationLayout.ElementOverlay().apply { type = "selectDisplayMethod"; value = "IN_APP_DESCRIPTION" })
        }
        start(AppDriver.activity!!, news, layout, null)
        AppDriver.settle()
        AppDriver.find("Local News")!!
        // The news underwriting banner appears on the details page.
        AppDriver.find("Yuma Hardware")!! // the news underwriting
        assertTrue(shadowOf(web()).lastLoadDataWithBaseURL.data.contains("About water"))
        clickLink()
        assertEquals(WebActivity::class.java, AppDriver.activity!!.javaClass)
        // The in-app web screen shows the linked address.
        AppDriver.find(link)!!

        // With openInBrowser set, the same link leaves the app as a view intent.
        SegmentDetailsActivity.Arguments(news, useHtmlTemplate = true, openInBrowser = true).start(AppDriver.activity!!)
        AppDriver.settle()
        clickLink()
        assertEquals(Intent.ACTION_VIEW to Uri.parse(link), AppDriver.outside.last().let { it.action to it.data })
    }

    @Test
    fun playsTheSegmentAndFollowsThePlayer() {
        AppDriver.start()
        val first = segment("first")
        val second = segment("second")
        val player = App.getAudioService()
        // The player queue is set first, so the details page can follow the player to the next
        // segment.
        player.setSegments(listOf(first, second), null)
        SegmentDetailsActivity.start(AppDriver.activity!!, first)
        AppDriver.settle()
        assertEquals(first.url, web().url)
        // The first tap opens the player prompt, and Play then starts the segment.
        AppDriver.tap("Press play to start on demand")
        AppDriver.tap("Play")
        assertTrue(player.isPlaying)
        assertEquals(first, player.segment)
        player.skipToNext()
        AppDriver.settle()
        AppDriver.find("second")!!
        // After skipping, the page title and the loaded url both switch to the second segment.
        assertEquals(second.url, web().url)
    }

    @Test
    fun programFormShowsItsNewestSegmentOrFails() {
        AppDriver.start()
        val layout = StationLayout().apply { headerTitle = "Spotlight" }
        // A program id loads that program's newest segment.
        start(AppDriver.activity!!, 101, layout)
        AppDriver.settle()
        assertEquals("https://www.kawc.org/spotlight/1001", web().url)

        // An unknown program shows a toast and closes the screen.
        start(AppDriver.activity!!, 999, layout)
        AppDriver.settle()
        assertEquals("Cannot load data", ShadowToast.getTextOfLatestToast())
        assertTrue(AppDriver.activity!!.isFinishing)
    }

    @Test
    fun riverLinkShowsTheLinkedPage() {
        AppDriver.start()
        // The builder's lambda fills in the launcher's fields before start.
        SegmentDetailsActivity.buildLauncher {
            segment = segment("river").apply { displayMethod = DisplayMethod.IN_NEWS_RIVER_LINK }
        }.start(AppDriver.activity!!)
        AppDriver.settle()
        AppDriver.find("https://www.kawc.org/river")!!
    }
}
