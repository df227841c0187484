/*
 * Opens a tapped segment by its full details: browser links go through the current router, video
 * segments start the video launcher, and everything else opens segment details with the live
 * selected station.
 */
package com.calravel.pma.app.navigation

import android.content.Context
import com.calravel.App
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import com.calravel.pma.feature.main.view.SegmentDetailsFragment
import com.calravel.rbm.data.DisplayMethod
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.StationLayout

fun handleSegmentClick(context: Context, layout: StationLayout, segment: SegmentShortInfo) {
    val model = App.ctx().model()
    val s = model.getSegment(segment)
    when {
        // Checked first, so a browser-link segment that also has video opens in the browser.
        s.displayMethod == DisplayMethod.IN_BROWSER_LINK ->
            App.ctx().navigation.router.navigate(NavigationDatasource.createBrowserNavigation(s.url))
        s.hasVideo() -> SegmentDetailsFragment.segmentVideoLauncher(s).start(context)
        else -> SegmentDetailsActivity.start(context, s, layout, model.liveSelectedStation)
    }
}
