/*
 * Tests the program details screen: weekly paging with search, paging back past the loaded data so
 * an earlier range is fetched, and segments that finish loading while the screen is stopped. It
 * also covers a daily program's Play entire show, and the period bounds that
 * calculateFirstDayOfDate and calculateLastDay give for each grouping style. The UI checks depend
 * on today's date, because captions are worked out from LocalDate.now().
 */
package com.calravel.pma.feature.main.view.ondemand

import android.widget.TextView
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.rbm.data.Program.ProgramGroupingStyle
import android.view.View
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import org.threeten.bp.LocalDate

@RunWith(RobolectricTestRunner::class)
class ProgramDetailsActivityTest {
    private fun caption() = AppDriver.activity!!.findViewById<TextView>(R.id.program_date).text.toString()

    /**
     * The expected caption for the week holding the date daysAgo days before today, built with the
     * screen's own helpers; the date pattern follows the default locale.
     */
    private fun weekOf(daysAgo: Long) = "Week of " + SimpleDateFormat("MMM d, yyyy").format(
        ProgramDetailsActivity.toDate(ProgramDetailsActivity.calculateFirstDayOfDate(LocalDate.now().minusDays(daysAgo), ProgramGroupingStyle.WEEK)))

    @Test
    fun weeklyProgramPagesBackFetchingEarlierRangesAndFilters() {
        AppDriver.start()
        for (tap in listOf("Open menu", "On Demand", "Arizona Spotlight")) AppDriver.tap(tap)
        assertTrue(AppDriver.activity is ProgramDetailsActivity)
        // The screen opens on the week holding yesterday.
        assertEquals(weekOf(1), caption())
        assertNotNull(AppDriver.find("Desert Water Rights"))
        search("Desert")
        assertNull(AppDriver.find("Date Farms of Bard"))
        search("")
        // 40 days back lies before the first month loaded: the screen fetches it
        repeat(8) { if (AppDriver.find("Border Town Music") == null) AppDriver.tap("<") }
        assertNotNull(AppDriver.find("Border Town Music"))
        assertEquals(weekOf(40), caption())
        AppDriver.tap(">")
        assertNotNull(AppDriver.find("Imperial Dam"))

        // left while the segments load: back on screen they are shown
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        val left = Robolectric.buildActivity(ProgramDetailsActivity::class.java, AppDriver.activity!!.intent).setup().pause().stop()
        // The handler is reset before running the queued work, so the work runs while the activity
        // is stopped.
        RxJavaPlugins.setIoSchedulerHandler(null)
        io.triggerActions()
        // Once restarted and resumed, the screen must show the segments and hide its progress bar.
        AppDriver.activity = left.start().resume().get()
        AppDriver.settle()
        assertNotNull(AppDriver.find("Desert Water Rights"))
        assertFalse(AppDriver.activity!!.findViewById<View>(R.id.progress_bar).isShown)
    }

    @Test
    fun dailyProgramPlaysTheEntireShow() {
        AppDriver.start()
        for (tap in listOf("Open menu", "On Demand", "KAWC News", "Yuma Morning Report")) AppDriver.tap(tap)
        // Yesterday's segment is not on the first page of this daily program.
        assertNull(AppDriver.find("Morning Report, yesterday"))
        AppDriver.tap("Play entire show")
        val player = App.getAudioService()
        assertTrue(player.isOnDemandMode && player.isPlaying)
        // Playing the entire show starts on-demand playback with today's segment.
        assertEquals("Morning Report, today", player.segment!!.title)
        AppDriver.tap("<")
        assertNotNull(AppDriver.find("Morning Report, yesterday"))
    }

    @Test
    fun periodsOfEachGroupingStyle() {
        // From this Thursday, a week runs Monday the 7th to Sunday the 13th, and SEPARATE reaches
        // one month back to the day itself.
        val day = LocalDate.of(2026, 12, 10) // a Thursday
        fun period(style: ProgramGroupingStyle) = ProgramDetailsActivity.calculateFirstDayOfDate(day, style)
            .let { "$it..${ProgramDetailsActivity.calculateLastDay(it, style)}" }
        assertEquals("2026-12-10..2026-12-10", period(ProgramGroupingStyle.DAY))
        assertEquals("2026-12-07..2026-12-13", period(ProgramGroupingStyle.WEEK))
        assertEquals("2026-12-01..2026-12-31", period(ProgramGroupingStyle.MONTH))
        assertEquals("2026-01-01..2026-12-31", period(ProgramGroupingStyle.YEAR))
        assertEquals("2026-11-10..2026-12-10", period(ProgramGroupingStyle.SEPARATE))
    }
}
