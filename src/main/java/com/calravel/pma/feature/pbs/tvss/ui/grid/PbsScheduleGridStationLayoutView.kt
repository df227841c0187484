/*
 * Builds the one-channel schedule view and binds it to a PbsGridPresentationLayerDraft. Clicks on
 * the date caption and the two arrows go to it, and its observables drive the caption, progress
 * bar, empty view, listing container, error toast and date picker. Each schedule it emits replaces
 * the rows with one two-line row per listing of the matching feed, showing the title and start
 * time, and a row tap opens TvProgramActivity. Loading starts as soon as the object is
 * constructed.
 */
package com.calravel.pma.feature.pbs.tvss.ui.grid

import android.app.DatePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calravel.App
import com.calravel.R
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule
import com.calravel.pma.feature.pbs.tvss.ui.TvProgramActivity
import com.calravel.pma.feature.pbs.tvss.ui.grid._refactoring.PbsGridPresentationLayerDraft
import com.calravel.rbm.data.Station
import org.joda.time.DateTime

/** A day of the PBS schedule of one channel, with day navigation; a tap on a listing opens it */
class PbsScheduleGridStationLayoutView(
    context: Context,
    private val callSign: String,
    private val pbsChannelId: String?,
    private val stationId: Int,
    station: Station
) {
    val view: View = LayoutInflater.from(context).inflate(R.layout.pbs_schedule_grid, null)
    private val vm = PbsGridPresentationLayerDraft(stationId, callSign)
    private val listings = view.findViewById<ViewGroup>(R.id.listings)
    private val empty = view.findViewById<View>(android.R.id.empty)

    init {
        val caption = view.findViewById<TextView>(R.id.date_caption)
        caption.setOnClickListener { vm.onUserClickDateCaption() }
        view.findViewById<View>(R.id.prev_day).setOnClickListener { vm.onUserClickLeftArrow() }
        view.findViewById<View>(R.id.next_day).setOnClickListener { vm.onUserClickRightArrow() }
        // observeForever keeps these observers registered with no lifecycle owner.
        vm.dateCaption.observeForever { caption.text = it }
        vm.showProgress.observeForever { view.findViewById<View>(R.id.progress_bar).visibility = visibleIf(it) }
        vm.showEmpty.observeForever { empty.visibility = visibleIf(it) }
        vm.showContent.observeForever { listings.visibility = visibleIf(it) }
        vm.showErrorMsg.observeForever { App.toast(context.getString(R.string.pbs__schedule_failed_to_load_schedule)) }
        vm.showDatePicker.observeForever { date ->
            DatePickerDialog(context, { _, y, m, d -> vm.loadSchedule(DateTime(y, m + 1, d, 0, 0)) },
                date.year, date.monthOfYear - 1, date.dayOfMonth).show()
        }
        // Null emissions are skipped.
        vm.updateViews.observeForever { it?.let(::show) }
        vm.loadSchedule()
    }

    private fun show(schedule: Schedule) {
        listings.removeAllViews()
        val inflater = LayoutInflater.from(view.context)
        // A null or unmatched channel id gives an empty list, which shows the empty view.
        val list = schedule.searchFeedListingsByShortName(pbsChannelId)
        for (l in list) {
            val row = inflater.inflate(android.R.layout.simple_list_item_2, listings, false)
            row.findViewById<TextView>(android.R.id.text1).text = l.title
            row.findViewById<TextView>(android.R.id.text2).text = l.dateTime.toString("h:mm a")
            row.setOnClickListener { TvProgramActivity.start(it.context, l, callSign, stationId) }
            listings.addView(row)
        }
        // Set here as well, so these values override earlier showEmpty and showContent values for
        // this schedule.
        listings.visibility = visibleIf(list.isNotEmpty())
        empty.visibility = visibleIf(list.isEmpty())
    }

    private fun visibleIf(show: Boolean) = if (show) View.VISIBLE else View.GONE
}
