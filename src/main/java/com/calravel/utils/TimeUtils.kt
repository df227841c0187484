package com.calravel.utils

import java.time.ZoneId
import java.util.Date

object TimeUtils {

    // The day of [date] in [timeZone], as the start of that day in the default zone
    fun getLocalTime(date: Date, timeZone: String?): Date {
        // A null zone means the system default; an unknown zone ID throws.
        val day = date.toInstant().atZone(timeZone?.let(ZoneId::of) ?: ZoneId.systemDefault()).toLocalDate()
        // At 02:00 UTC, a zone five hours behind is still on the previous day, so that day is
        // returned.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant())
    }
}
