package com.calravel.rbm.impl

import com.calravel.rbm.data.Schedule
import java.util.Date

/** XML root `<schedule-list><list><schedule>…` of a day's schedules. */
class ScheduleList {
    /**
     * Starts empty, not null.
     */
    var list: List<Schedule> = ArrayList()
}

/** Post-parsing step DebugOptions calls; nothing reads a schedule's day, so there is nothing to do. */
fun List<Schedule>.applySchedulesPostParsingStage(date: Date) {}
