/*
 * Checks that segment clicks go through the router to the right place: a bare web address leaves
 * the app as a view intent, a blank one does nothing, a video item opens the video player, an
 * article opens the details screen, and its Share button opens a chooser.
 */
package com.calravel.pma.app.navigation

import android.content.Intent
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.main.view.VideoPlayerActivity
import com.calravel.rbm.data.SegmentShortInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationTest {
    /**
     * Only the url varies; every other field of the short info is empty or false.
     */
    private fun link(url: String) = SegmentShortInfo(0, "", null, false, false, null, null, false, url, null, null)

    @Test
    fun segmentClicksAndRequestsGoThroughTheRouter() {
        AppDriver.start()
        val main = AppDriver.activity!!
        val model = App.ctx().model()
        val layout = model.getLiveStationLayouts(model.primaryStation).first()
        handleSegmentClick(main, layout, link("www.kawc.org/donate"))
        // A blank address starts nothing, so exactly one outside intent is expected.
        handleSegmentClick(main, layout, link(" "))
        AppDriver.settle(2)
        assertEquals(listOf("${Intent.ACTION_VIEW} http://www.kawc.org/donate"), AppDriver.outside.map { "${it.action} ${it.data}" })
        // Clearing the list lets the later single() see only the share chooser.
        AppDriver.outside.clear()

        AppDriver.tap("Interview: the new college president")
        assertTrue(AppDriver.activity is VideoPlayerActivity)
        // Points the driver back at the main screen so the next tap lands on the live list again.
        AppDriver.activity = main
        AppDriver.tap("City council approves new water plan")
        assertTrue(AppDriver.activity is SegmentDetailsActivity)
        AppDriver.tap("Share")
        assertEquals(Intent.ACTION_CHOOSER, AppDriver.outside.single().action)
    }
}
