/*
 * Drives the live tab through AppDriver. It covers which station opens first, pull-to-refresh
 * reloading the station group, how a station switch changes the page, the banner and the player,
 * the donation choices with and without telephony, collapsing the player while scrolling, and
 * scheduler tasks that run only while the tab is resumed. The helpers find the LiveFragment in the
 * content container and its views, reopen the tab through the menu so the fragment is rebuilt, and
 * play a drag gesture as real touch events.
 */
package com.calravel.pma.feature.main.view.live

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.commons.android.app.Scheduler
import com.calravel.component.UnderwritingManager
import com.calravel.pma.feature.main.presenter.LiveFragmentViewModel
import com.calravel.pma.feature.main.view.UnderwritingView
import com.calravel.pma.feature.player.view.PlayerControlFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Looks the fragment up again on each call, because reopenLive replaces it.
     */
    private fun live() = (AppDriver.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.content) as LiveFragment

    private fun <T : View> view(id: Int): T = live().requireView().findViewById(id)

    private fun shows(text: String) = AppDriver.find(text) != null

    private fun selected() = App.ctx().model().liveSelectedStation!!.name

    /**
     * Going to On Demand and back to Live rebuilds the live fragment from current state.
     */
    private fun reopenLive() = listOf("Open menu", "On Demand", "Open menu", "Live").forEach(AppDriver::tap)

    /**
     * Sends a down event, ten evenly spaced moves and an up event over 120 ms; for dy = 600 each
     * move goes 60 px further.
     */
    private fun drag(v: View, dy: Float) {
        val t = SystemClock.uptimeMillis()
        val x = v.width / 2f
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
        for (i in 1..10) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 10f + dy * i / 10, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, 10f + dy, 0))
    }

    @Test
    fun opensArgumentStationThenRememberedOneAndPullReloads() {
        // The stationId extra selects station 14, and reopenLive checks that this choice is
        // remembered.
        AppDriver.start(Intent().putExtra("stationId", 14))
        assertTrue(shows("KAWC 88.9") && shows("Headlines"))
        assertEquals(View.GONE, view<View>(R.id.page_indicator).visibility) // two tabs fit one page
        reopenLive()
        assertTrue(shows("Headlines"))
        // The view model is scoped to the fragment; its group is captured so the reload can be
        // seen as a new object.
        val vm = ViewModelProvider(live())[LiveFragmentViewModel::class.java]
        val group = vm.stationGroup
        val swipe = view<SwipeRefreshLayout>(R.id.station_group_swipe_layout)
        // A 600 px pull is enough to start the refresh spinner.
        drag(swipe, 600f)
        assertTrue(swipe.isRefreshing)
        // the platform calls this when the spinner reaches its place; Robolectric's animation runner does not
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(swipe.getChildAt(1))
        AppDriver.settle()
        // The reload has replaced the group object and the spinner has stopped.
        assertNotSame(group, vm.stationGroup)
        assertFalse(swipe.isRefreshing)
        assertTrue(shows("Headlines"))
    }

    @Test
    fun unknownStationArgumentFallsBackToLastPlayedStation() {
        // Writes 587 as the remembered station, so an unknown id in the extra falls back to it.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("stationId", 587).commit()
        AppDriver.start(Intent().putExtra("stationId", 12345))
        assertEquals("KAWC Jazz", selected())
    }

    @Test
    fun selectingStationSwitchesPageBannerAndPlayerStation() {
        AppDriver.start()
        val banner = view<UnderwritingView>(R.id.underwriting_ad_view)
        assertEquals("Yuma Hardware", banner.contentDescription) // the station's inactive campaign is not shown
        AppDriver.tap("KAWC News")
        assertEquals("KAWC News", selected())
        assertTrue(shows("Headlines") && !shows("Local News") && shows("Press play to start KAWC News"))
        assertEquals("Desert Credit Union", banner.contentDescription)
        assertTrue(view<View>(R.id.station_group_swipe_layout).isEnabled)
        val news = App.ctx().model().liveSelectedStation!!
        // Setting an ad-server underwriting for the selected station replaces that station's
        // banner.
        App.ctx().underwritingManager.setAdwizzUnderwriting(news, UnderwritingManager.createAdWizzUnderwriting(30, "c", news, app.resources, "u"))
        assertEquals("AdsWizz", banner.contentDescription)
        val web = banner.getChildAt(0) as WebView
        // Blanks the banner's page so that the check below can only pass after the banner reloads.
        web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)) // the primary station's refresh delay
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("afr.php?context=c"))
        AppDriver.tap("KAWC 88.9")
        AppDriver.tap("KAWC Jazz")
        assertFalse(view<View>(R.id.ad_container).isShown) // no banner ads
    }

    /**
     * Reads the item texts of the newest list dialog.
     */
    private fun choices() = (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

    @Test
    fun pledgeOffersTheStationsDonationChoices() {
        AppDriver.start()
        AppDriver.tap("Support the station")
        assertEquals(listOf("Renew membership", "Visit website", "Donate online"), choices()) // no telephony
        ShadowDialog.getLatestDialog().dismiss()
        // With telephony reported, the fragment is rebuilt, and its choices then begin with text
        // and call options.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        reopenLive()
        AppDriver.tap("Support the station")
        assertEquals(listOf("Text to donate", "Call to donate", "Renew membership", "Visit website", "Donate online"), choices())
        AppDriver.tap("Text to donate")
        assertTrue(shows("Text KAWC to 41444 to donate."))
        AppDriver.tap("OK")
        // The SMS intent is taken off the front of the list, so each loop pass sees only its own
        // intent.
        val sms = AppDriver.outside.removeAt(0)
        assertEquals("smsto:41444 KAWC", "${sms.data} ${sms.getStringExtra("sms_body")}")
        for ((choice, url) in listOf("Call to donate" to "tel:9283444920", "Renew membership" to "https://www.kawc.org/renew",
                "Donate online" to app.resources.getStringArray(R.array.donation_link)[2])) {
            AppDriver.tap("Support the station")
            AppDriver.tap(choice)
            // Some choices ask for confirmation with OK before the intent leaves.
            if (shows("OK")) AppDriver.tap("OK")
            assertEquals(url, AppDriver.outside.removeAt(0).data.toString())
        }
    }

    @Test
    fun scrollingPagesCollapsesPlayerAndTokenTasksRunWhileResumed() {
        AppDriver.start()
        assertTrue(LiveFragment.isAutoHideEnabled())
        val player = PlayerControlFragment.find(live())!!
        player.expand()
        // The settle gives the expand time to finish before its visibility is checked.
        AppDriver.settle(15)
        val expanded = player.requireView().findViewById<View>(R.id.expanded)
        assertEquals(View.VISIBLE, expanded.visibility)
        // Scrolling the station pages up collapses the expanded player.
        drag(view(R.id.station_group_view), -300f)
        AppDriver.settle()
        assertEquals(View.GONE, expanded.visibility)
        var runs = 0
        // Schedules a task under the live fragment's token to run now; the counter records each
        // run.
        fun schedule() = Scheduler.getDefault().scheduleAtTime(LiveFragment.SCHEDULER_TOKEN, { runs++ }, System.currentTimeMillis())
        schedule()
        AppDriver.settle(2)
        AppDriver.tap("Open menu")
        AppDriver.tap("On Demand")
        // After leaving the live tab, a task under the same token is not run, so the count stays
        // at 1.
        schedule() // no longer registered
        AppDriver.settle(2)
        assertEquals(1, runs)
    }
}
