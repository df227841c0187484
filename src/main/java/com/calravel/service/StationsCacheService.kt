package com.calravel.service

import com.calravel.rbm.RbmApi
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Schedule
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/** Station data from RBM that is not part of the station itself; live schedules are kept per station and day. */
class StationsCacheService(private val rbmApi: RbmApi) {
    private val schedules = ConcurrentHashMap<String, List<Schedule>>()

    fun getLiveSchedule(stationId: Int, day: Date): List<Schedule> =
        schedules.getOrPut("$stationId/" + SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day)) {
            rbmApi.getSchedules(stationId, day)
        }

    fun getIndividualOnDemandPrograms(stationId: Int, individual: Boolean): List<Program> =
        rbmApi.getOnDemandPrograms(stationId, individual)

    fun getOnDemandProgramSegments(programId: Int, from: Date, to: Date): Program? =
        rbmApi.getProgramSegments(programId, from, to)
}
