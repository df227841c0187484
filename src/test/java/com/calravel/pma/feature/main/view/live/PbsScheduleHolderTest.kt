/*
 * Drives the running app through a station's live page to check the PBS schedule row from start to
 * finish. It covers the holder's listings and two-day visual grid, the Primetime and TV Now scroll
 * jumps, opening the program, episode and full-schedule screens, a schedule load that fails, and a
 * channel with no listings. Every step taps through AppDriver, so each one relies on the screen
 * the step before it left. AppDriver.activity is pointed back at the main activity after each
 * visit to another screen.
 */
package com.calravel.pma.feature.main.view.live

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.AppDriver
import com.calravel.R
import com.calravel.commons.serialization.XmlSerDes
import com.calravel.pma.feature.pbs.tvss.ui.ScheduleActivity
import com.calravel.pma.feature.pbs.tvss.ui.TvProgramActivity
import com.calravel.rbm.data.StationLayout
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PbsScheduleHolderTest {
    /**
     * Depth-first walk of a view tree that collects every RecyclerView in child order; once a
     * RecyclerView is found, its own children are not searched.
     */
    private fun lists(v: View): List<RecyclerView> = (v as? RecyclerView)?.let { listOf(it) }
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList()

    @Test
    fun liveRowAndListingDetails() {
        AppDriver.start()
        AppDriver.tap("KAWC News")
        val main = AppDriver.activity!!
        val rv = lists(main.window.decorView).single { it.adapter is StationLayoutAdapter }
        // single() fails the test unless exactly one row of the station page has the PBS schedule
        // view type.
        val pos = (0 until rv.adapter!!.itemCount).single { rv.adapter!!.getItemViewType(it) == ViewType.PBS_SCHEDULE.ordinal }
        // Scrolling and settling first makes sure the holder is created and bound; otherwise
        // findViewHolderForAdapterPosition can return null.
        rv.scrollToPosition(pos)
        AppDriver.settle()
        val holder = rv.findViewHolderForAdapterPosition(pos) as PbsScheduleHolder
        val listings = holder.state!!.listings
        // The first listing must begin at midnight today, so the grid starts at the start of the
        // day.
        assertTrue(listings.first().dateTime.isEqual(DateTime.now().withTimeAtStartOfDay()))
        val day1 = holder.itemView.findViewById<View>(R.id.pbs_schedule_visual_day1).findViewById<ViewGroup>(R.id.program_sheet)
        assertEquals(listings.size, day1.childCount)
        val highlight = main.getColor(R.color.pbs_visual_current_program_highlight)
        // The current program is the last listing whose start is not in the future; starts at
        // 9:00, 9:30 and 10:00 with the clock at 9:45 give index 1.
        val now = listings.indexOfLast { !it.dateTime.isAfterNow }
        // Exactly that one cell carries the highlight color, and no other cell does.
        assertEquals(listOf(now), (0 until day1.childCount).filter { (day1.getChildAt(it).background as? ColorDrawable)?.color == highlight })
        val day2 = holder.itemView.findViewById<View>(R.id.pbs_schedule_visual_day2).findViewById<ViewGroup>(R.id.program_sheet)
        assertTrue(day2.childCount > 0)
        val tomorrow = DateTime.now().plusDays(1).dayOfWeek().asText
        assertTrue(holder.itemView.findViewById<TextView>(R.id.pbs_schedule_visual_day_delimiter).text.startsWith(tomorrow))
        val scroll = holder.itemView.findViewById<HorizontalScrollView>(R.id.scroll_view)
        val half = main.resources.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size)
        // x(i) is the scroll offset of listing i, summing earlier widths at one half-hour size per
        // 30 minutes; a half size of 100 px and listings of 30 and 60 minutes give x(2) = 100 +
        // 200 = 300.
        fun x(i: Int) = listings.take(i).sumOf { half * it.duration / 30 }
        AppDriver.tap("Primetime")
        // Primetime scrolls to the first listing that starts at 20:00 or later.
        assertEquals(x(listings.indexOfFirst { it.dateTime.hourOfDay >= 20 }), scroll.scrollX)
        AppDriver.tap("TV Now")
        assertEquals(x(now), scroll.scrollX)

        AppDriver.tap("Overnight Classics")
        assertEquals(TvProgramActivity::class.java, AppDriver.activity!!.javaClass)
        assertNull(AppDriver.find("Watch on demand")) // station 14 has no such program
        // turned, the program screen keeps its listing; recreated without it (the process was gone) it closes
        TvProgramActivity.start(main, listings[now], "KAWC", 14)
        val turned = Robolectric.buildActivity(TvProgramActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        val shown = turned.get().findViewById<TextView>(R.id.title).text.toString()
        assertEquals(shown, turned.recreate().get().findViewById<TextView>(R.id.title).text.toString())
        assertTrue(Robolectric.buildActivity(TvProgramActivity::class.java, turned.get().intent).create().get().isFinishing)
        // The taps on the program screen moved AppDriver.activity, so it is pointed back here for
        // the following taps to reach the schedule row.
        AppDriver.activity = main
        AppDriver.tap("Nature")
        val title = AppDriver.activity!!.findViewById<TextView>(R.id.title).text.toString()
        assertTrue(title, title in listOf("Owls", "Wolves", "Bears")) // the episode's title
        AppDriver.tap("Watch on demand")
        assertEquals("show-nature", AppDriver.activity!!.intent.getStringExtra("showId"))
        AppDriver.activity = main
        AppDriver.tap("Full schedule")
        assertEquals(ScheduleActivity::class.java, AppDriver.activity!!.javaClass)
        // A grid state built with an unknown schedule key makes loadSchedule fail; after settling,
        // a toast reports the failure and the progress bar is hidden.
        PbsVisualGridState(holder, "NOPE", "KAWCDT", App.ctx()!!.model().getStation(14)!!).loadSchedule()
        AppDriver.settle(5)
        assertEquals("Failed to load the schedule", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.progress_bar).visibility)

        // a channel with nothing scheduled: primetime has nowhere to go
        val empty = ViewType.PBS_SCHEDULE.createHolder(FrameLayout(main), HolderContext(App.ctx()!!.model().getStation(14)!!)) as PbsScheduleHolder
        // A layout whose channel id list is NONE, bound to a fresh holder, so the holder gets no
        // listings.
        empty.bind(ListItem(XmlSerDes.deserialize("<station-layout><layout-type>PBS Schedule</layout-type><pbs-schedule-key>KAWC</pbs-schedule-key>" +
            "<pbs-channel-ids>NONE</pbs-channel-ids></station-layout>", StationLayout::class.java)))
        AppDriver.settle(5)
        // Clicking item 1 on this empty schedule must leave the empty view showing.
        empty.onItemClick(1)
        assertEquals(View.VISIBLE, empty.itemView.findViewById<View>(android.R.id.empty).visibility)
    }
}
