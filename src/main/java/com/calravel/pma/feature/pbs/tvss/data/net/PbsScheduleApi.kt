/*
 * Describes the TV schedule endpoint as a Retrofit interface returning an RxJava Single, and
 * builds one lazily created client for it. The client uses the base URL string resource and the
 * shared Httpx client. A custom converter turns DateTime path values into yyyyMMdd text, and Gson
 * parses the body into Schedule.
 */
package com.calravel.pma.feature.pbs.tvss.data.net

import com.calravel.R
import com.calravel.commons.connection.http.Httpx
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule
import io.reactivex.rxjava3.core.Single
import org.joda.time.DateTime
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import java.lang.reflect.Type

/** PBS TV schedule (TVSS); base URL `pbs_tvss_base_url` */
interface PbsScheduleApi {
    /** Listings of all feeds of [callSign] on the day of [date] */
    @GET("{callSign}/day/{date}/")
    fun schedule(
        @Header("X-PBSAUTH") apiKey: String,
        @Path("callSign") callSign: String,
        @Path("date") date: DateTime
    ): Single<Schedule>

    companion object {
        // Built on first use, so the resource and the HTTP client are read only then.
        private val API: PbsScheduleApi by lazy {
            Retrofit.Builder()
                .baseUrl(Res.str(R.string.pbs_tvss_base_url))
                .client(Httpx.getClient())
                .addConverterFactory(object : Converter.Factory() {
                    // Registered before Gson, so date path parameters are formatted here as
                    // four-digit year, month and day with no separators; returning null for other
                    // types lets Retrofit fall back to toString.
                    override fun stringConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit) =
                        if (type == DateTime::class.java) Converter<DateTime, String> { it.toString("yyyyMMdd") } else null
                })
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(PbsScheduleApi::class.java)
        }

        @JvmStatic
        fun get(): PbsScheduleApi = API
    }
}
