/*
 * Implements RbmApi over Retrofit calls. Each call runs synchronously on the calling thread, and
 * error statuses become exceptions. Login and register only check the status and close the body,
 * while list queries turn a missing body into an empty list.
 */
package com.calravel.rbm.impl

import com.calravel.rbm.AuthenticationException
import com.calravel.rbm.RbmApi
import com.calravel.rbm.RbmRequestErrorException
import com.calravel.rbm.api.RbmWebApi
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Schedule
import retrofit2.Call
import retrofit2.HttpException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RbmApiImpl(private val web: RbmWebApi) : RbmApi {

    override fun login(login: String, password: String) {
        // Closing the response body releases its connection.
        web.login(login, password).fetch()?.close()
    }

    override fun register(firstName: String, lastName: String, email: String, password: String) {
        web.register(firstName, lastName, email, password).fetch()?.close()
    }

    override fun getSchedules(stationId: Int, day: Date): List<Schedule> =
        web.getSchedules(stationId, day.format()).fetch()?.list.orEmpty()

    override fun getOnDemandPrograms(stationId: Int, individual: Boolean): List<Program> =
        web.getPrograms(stationId, individual).fetch().orEmpty()

    override fun getProgramSegments(programId: Int, from: Date, to: Date): Program? =
        web.getProgramSegments(programId, from.format(), to.format()).fetch()

    /**
     * A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
     * between threads. It formats in the default time zone.
     */
    private fun Date.format() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(this)

    /**
     * A 2xx response with no body returns null. A 401 raises AuthenticationException and a 422
     * raises RbmRequestErrorException, each carrying the error body text; any other failure raises
     * HttpException.
     */
    private fun <T> Call<T>.fetch(): T? {
        val response = execute()
        if (response.isSuccessful) return response.body()
        throw when (response.code()) {
            401 -> AuthenticationException(response.errorBody()?.string())
            422 -> RbmRequestErrorException(response.errorBody()?.string().orEmpty())
            else -> HttpException(response)
        }
    }
}
