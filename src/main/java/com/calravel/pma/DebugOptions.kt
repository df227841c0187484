/*
 * Holds compile-time switches and asset loaders that replay recorded server responses. Each loader
 * reads a file from the app's assets through App.ctx(), which must be non-null or the call throws.
 * It then parses the file into stations or schedules, or hands back a raw XML input source.
 */
package com.calravel.pma

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import com.calravel.App
import com.calravel.commons.serialization.SerDes
import com.calravel.rbm.api.StationGroupResponseConverter
import com.calravel.rbm.data.DateOfSchedule
import com.calravel.rbm.data.Schedule
import com.calravel.rbm.data.Station
import com.calravel.rbm.impl.ScheduleList
import com.calravel.rbm.impl.applySchedulesPostParsingStage
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import org.xml.sax.InputSource

object DebugOptions {

    const val useSchedulesSnapshot = false

    const val useStationGroupSnapshot = false

    const val disableRegistration = false

    const val useRiverNprSnapshot = false

    internal fun loadStationGroupSnapshot(): List<Station> {
        return StationGroupResponseConverter.deserializeXml(App.ctx()!!.loadFileFromAssets("debug/response/snapshot/station_group_586.staging.221207.xml"))
    }

    internal fun loadScheduleSnapshot(date: Date): List<Schedule> {
        // The requested date is turned into a day in US Eastern time, so the same instant can land
        // on a different day than in the device's zone.
        val zone = ZoneId.of("US/Eastern")

        val startOfDay = date.toInstant().atZone(zone).run {
            DateOfSchedule(this)
        }

        // Today is taken in the same zone as startOfDay, so the day-of-year numbers compared below
        // are consistent.
        val today = ZonedDateTime.now(startOfDay.toZonedDateTime().zone).dayOfYear

        // Only day-of-year numbers are compared; for example, with today = 100, day 99 counts as
        // yesterday and day 101 as tomorrow.
        fun DateOfSchedule.isYesterday(today: Int) = toZonedDateTime().dayOfYear == today - 1
        fun DateOfSchedule.isToday(today: Int) = toZonedDateTime().dayOfYear == today
        fun DateOfSchedule.isTomorrow(today: Int) = toZonedDateTime().dayOfYear == today + 1

        // The requested day, relative to now, selects one of three recorded schedule files; any
        // other day throws IllegalStateException.
        val dateOfSnapshot = when {
            startOfDay.isYesterday(today) -> 20221206
            startOfDay.isToday(today) -> 20221207
            startOfDay.isTomorrow(today) -> 20221208
            else -> error("Unsupported range")
        }

        val content = App.ctx()!!.loadFileFromAssets("debug/response/snapshot/schedules_14_${dateOfSnapshot}.staging.221207.xml")

        val schedules = SerDes.XML.get().deserialize(content, ScheduleList::class.java).list
        // The parsed list is post-processed with the requested date, not the snapshot's date,
        // before it is returned.
        schedules.applySchedulesPostParsingStage(date)
        return schedules
    }

    @JvmStatic
    fun loadRiverNprSnapshot(): InputSource =
        InputSource(App.ctx()!!.assets.open("debug/response/snapshot/river.npr.221129.xml",
            AssetManager.ACCESS_STREAMING))

    private fun Context.loadFileFromAssets(fileName: String): String {
        Log.d("Debug", "Load file from assets: $fileName")

        // use closes the stream once the whole file has been read into one string.
        return assets.open(fileName, AssetManager.ACCESS_BUFFER)
            .bufferedReader()
            .use {
                it.readText()
            }
    }
}
