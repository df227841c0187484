/*
 * Synchronous data calls: login and register return nothing on success, and the fetches return a
 * day's schedules, a station's on-demand programs, or one program for a date range, which may be
 * null.
 */
package com.calravel.rbm

import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Schedule
import java.util.Date

/** Blocking RBM calls; errors come as [AuthenticationException], [RbmRequestErrorException] or other exceptions. */
interface RbmApi {
    fun login(login: String, password: String)

    fun register(firstName: String, lastName: String, email: String, password: String)

    fun getSchedules(stationId: Int, day: Date): List<Schedule>

    fun getOnDemandPrograms(stationId: Int, individual: Boolean): List<Program>

    fun getProgramSegments(programId: Int, from: Date, to: Date): Program?
}
