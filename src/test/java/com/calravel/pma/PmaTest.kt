/*
 * Follows launch arguments from the Arguments object through the launcher intent to the activity
 * and the fragment it hosts, covers an intent built from a plain bundle with no arguments, and
 * loads the debug snapshots bundled as assets.
 */
package com.calravel.pma

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import com.calravel.R
import com.calravel.pma.feature.main.data.LiveFeeds
import com.calravel.pma.feature.main.view.WebActivity
import com.calravel.pma.feature.main.view.WebFragment
import com.calravel.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.URL
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PmaTest {
    @Test
    fun launchArgsReachTheScreen() {
        StubServer.start()
        // The page is served by the local stub server on port 18089.
        val args = WebActivity.Arguments(Uri.parse("http://127.0.0.1:18089/feeds/about.html"), "About")
        val intent = args.launcher()
        // The launcher builds an explicit intent aimed at the app's own package.
        assertEquals("com.publicmediaapps.kawc", intent.component!!.packageName)
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // Equality here needs Arguments to compare by value, because the activity holds an
        // unparcelled copy.
        assertEquals(args, web.requireLaunchArgs<WebActivity.Arguments>())
        val fragment = web.supportFragmentManager.fragments.filterIsInstance<WebFragment>().single()
        assertEquals(args, fragment.launchArgs)
        // The fragment's WebView has loaded exactly the address passed in.
        assertEquals(args.uri.toString(), fragment.view!!.findViewById<WebView>(R.id.web_view).url)
    }

    @Test
    fun intentWithoutLaunchArgs() {
        // toPmaIntent builds an explicit intent for the given activity class and copies the bundle
        // into its extras.
        val intent = Bundle().apply { putString("showId", "nova") }.toPmaIntent(Activity::class)
        assertEquals(Activity::class.java.name, intent.component!!.className)
        // The activity is only built, not created, because only its intent is read.
        val activity = Robolectric.buildActivity(Activity::class.java, intent).get()
        assertEquals("nova", activity.intent.getStringExtra("showId"))
        // getLaunchArgs returns null when no arguments were attached, while requireLaunchArgs
        // throws IllegalStateException in the same case.
        assertNull(activity.getLaunchArgs<WebActivity.Arguments>())
        assertThrows(IllegalStateException::class.java) { activity.requireLaunchArgs<WebActivity.Arguments>() }
    }

    @Test
    fun debugSnapshotsLoadFromAssets() {
        assertEquals(listOf("KAWC 88.9", "KAWC News"), DebugOptions.loadStationGroupSnapshot().map { it.name })
        // One day in milliseconds: 24 × 3600 × 1000.
        val day = 86_400_000L
        // Schedule snapshots are picked by day offset from now, not by calendar weekday: -1, 0 and
        // 1 give the three named schedules, and list[1] is their second entry.
        for ((d, name) in listOf(-1 to "Tuesday", 0 to "Wednesday", 1 to "Thursday")) {
            val list = DebugOptions.loadScheduleSnapshot(Date(System.currentTimeMillis() + d * day))
            assertEquals("Yuma Morning Report ($name) 06:00", list[1].run { "$title $startTime" })
        }
        // Three days ahead there is no snapshot, so loading fails.
        assertThrows(IllegalStateException::class.java) { DebugOptions.loadScheduleSnapshot(Date(System.currentTimeMillis() + 3 * day)) }
        // The river snapshot supplies the stories, so the two snapshot titles come back in order.
        val river = LiveFeeds.fetchNews(URL("http://river"), null, 0, DebugOptions.loadRiverNprSnapshot(), null)
        assertEquals(listOf("Snapshot story one", "Snapshot story two"), river.map { it.title })
    }
}
