package com.calravel.rbm.impl

import com.calravel.rbm.data.Schedule
import java.util.Date

/** XML root `<schedule-list><list><schedule>…` of a day's schedules. */
class ScheduleList {
    var list: List<Schedule> = ArrayList()
}

/** Gives each parsed schedule the day it belongs to. */
fun List<Schedule>.applySchedulesPostParsingStage(date: Date) = forEach { it.date = date }
