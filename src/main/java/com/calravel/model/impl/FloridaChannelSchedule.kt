/*
 * Builds the schedule API: each program in the XML, downloaded on the calling thread, becomes a
 * Segment.
 */
package com.calravel.model.impl

import com.calravel.commons.serialization.XmlSerDes
import com.calravel.pma.feature.floridachannelschedule.interactor.FloridaChannelScheduleApi
import com.calravel.rbm.data.Segment
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.net.URL
import java.util.Date
import java.util.Locale

/** Reads `<schedule><program><title/><airtime>ISO date-time</airtime><description/><image/><link/></program>…</schedule>`; the program on air now is selected. */
fun createFloridaChannelScheduleApi(): FloridaChannelScheduleApi<Segment> = object : FloridaChannelScheduleApi<Segment> {
    override fun load(url: String): Iterable<Segment> {
        val programs = XmlSerDes.children(XmlSerDes.root(URL(url).readText()))
        val fields = programs.map { p -> XmlSerDes.children(p).associate { it.tagName to it.textContent.trim() } }
        // A missing or malformed airtime makes the whole load throw.
        val starts = fields.map { OffsetDateTime.parse(it["airtime"]) }
        val now = OffsetDateTime.now()
        return fields.mapIndexed { i, f ->
            Segment().apply {
                // An airtime of 14:05 gives "2:05 PM " before the title.
                title = starts[i].format(DateTimeFormatter.ofPattern("h:mm a", Locale.US)) + " " + f["title"].orEmpty()
                shortDescription = f["description"]
                segmentDescription = f["description"]
                imageUrl = f["image"]
                this.url = f["link"]
                airDate = Date(starts[i].toInstant().toEpochMilli())
                // A program is selected when it has started and the next one has not. At 9:30,
                // programs at 9:00 and 10:00 give true and false. The last program has no next
                // one, so it is selected once it has started.
                isSelected = !starts[i].isAfter(now) && starts.getOrNull(i + 1)?.isAfter(now) != false
            }
        }
    }
}
