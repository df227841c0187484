/*
 * Shows itself only for a listing whose start time is set and still ahead. A tap opens the
 * calendar's insert screen prefilled with the listing's title, start and end, where the end is the
 * start plus duration minutes.
 */
package com.calravel.pma.feature.pbs.tvss.ui.alarm

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing

/** "Remind me" for a listing that has not started: a tap adds it as a calendar event */
class ScheduleAlarmView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setListing(listing: Listing) {
        val start = listing.dateTime
        // Visibility is fixed when the listing is set and not rechecked, so the view can stay
        // shown after the start passes.
        visibility = if (start != null && start.isAfterNow) VISIBLE else GONE
        setOnClickListener {
            context.startActivity(
                Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.Events.TITLE, listing.title)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start!!.millis)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, start.plusMinutes(listing.duration).millis)
            )
        }
    }
}
