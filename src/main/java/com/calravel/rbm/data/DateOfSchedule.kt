package com.calravel.rbm.data

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/** A schedule day: the start of a day in a zone. */
class DateOfSchedule(dateTime: ZonedDateTime) {
    /**
     * The zone is kept: 14:30 becomes 00:00 of the same day in the same zone.
     */
    private val day = dateTime.truncatedTo(ChronoUnit.DAYS)

    fun toZonedDateTime(): ZonedDateTime = day

    companion object {
        @JvmStatic
        fun timeOf(station: Station): ZonedDateTime =
            ZonedDateTime.now(station.timeZone?.let { ZoneId.of(it) } ?: ZoneId.systemDefault())
    }
}
