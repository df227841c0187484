/*
 * Finds the program on air for a station at a given moment. It takes that day's cached schedules,
 * sorts them by start time and picks the last one that has already started.
 */
package com.calravel.service

import com.calravel.rbm.data.DateOfSchedule
import com.calravel.rbm.data.ProgramSchedule
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Station
import java.time.Instant
import java.time.LocalTime
import java.util.Date

class ProgramDataProvider(private val stationsService: StationsCacheService) {

    /** The program on air at [date] (the schedule of that day that started last). */
    fun getProgram(station: Station, date: Date): ProgramSchedule? {
        // Converts the moment to wall-clock time in the station's zone, which is then compared
        // with the schedules' start times.
        val time = Instant.ofEpochMilli(date.time).atZone(DateOfSchedule.timeOf(station).zone).toLocalTime()
        return orderSchedules(stationsService.getLiveSchedule(station.id, date))
            .lastOrNull { !parseLocalTime(it.startTime).isAfter(time) }
            ?.let { ProgramSchedule(it.title) }
    }

    companion object {
        /**
         * Null gives an empty list. The sort is stable, so schedules with the same start keep
         * their order, and getProgram then takes the later one.
         */
        @JvmStatic
        fun orderSchedules(schedules: List<Schedule>?): List<Schedule> =
            schedules.orEmpty().sortedBy { parseLocalTime(it.startTime) }
    }
}

/**
 * Trims the text before parsing; a malformed time throws DateTimeParseException.
 */
fun parseLocalTime(s: String): LocalTime = LocalTime.parse(s.trim())
