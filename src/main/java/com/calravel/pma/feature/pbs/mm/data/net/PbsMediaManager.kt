/*
 * Builds one shared Retrofit client for PBS Media Manager and adds hand-made requests that the
 * interface can't express. Both use the same HTTP client and a Gson that reads and writes
 * ZonedDateTime as text. getAllSeasons follows each page's next link and merges the seasons of
 * every later page into the first page. The passport flag from resources decides which asset
 * availabilities are requested.
 */
package com.calravel.pma.feature.pbs.mm.data.net

import com.calravel.R
import com.calravel.commons.connection.http.Httpx
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Request
import org.threeten.bp.ZonedDateTime
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/** PBS Media Manager client; base URL `pbs_mm_base_url` */
class PbsMediaManager {
    fun api(): Api = API

    fun aux() = Aux()

    class Aux {
        // The show slug goes into the path as given, without encoding.
        fun getAllSeasons(showSlug: String?): Single<Responses.Seasons> = seasonsFrom("${baseUrl()}shows/$showSlug/seasons/")

        /** the page at [url] with the seasons of the pages after it */
        private fun seasonsFrom(url: String): Single<Responses.Seasons> =
            doRawRequest(url, Responses.Seasons::class.java).flatMap { page ->
                page.next()?.let { next -> seasonsFrom(next).map { rest -> page.apply { data.addAll(rest.data) } } }
                    ?: Single.just(page)
            }

        /** GET of a full URL (a `next` link) parsed as [type] */
        fun <T : Any> doRawRequest(url: String, type: Class<T>): Single<T> = Single.fromCallable {
            Httpx.getClient().newCall(Request.Builder().url(url).build()).execute().use { r ->
                if (!r.isSuccessful) throw IOException("HTTP ${r.code} for $url")
                GSON.fromJson(r.body!!.charStream(), type)
            }
        }.subscribeOn(Schedulers.io())
    }

    companion object {
        private val GSON: Gson = GsonBuilder().registerTypeAdapter(ZonedDateTime::class.java, object : TypeAdapter<ZonedDateTime>() {
            override fun write(out: JsonWriter, value: ZonedDateTime) {
                out.value(value.toString())
            }

            override fun read(reader: JsonReader): ZonedDateTime = ZonedDateTime.parse(reader.nextString())
        }.nullSafe()).create()

        /**
         * Built on the first api() call, which is when the base URL is read.
         */
        private val API: Api by lazy {
            Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(Httpx.getClient())
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(Api::class.java)
        }

        private fun baseUrl() = Res.str(R.string.pbs_mm_base_url)

        @JvmStatic
        fun isPassportEnabled() = Res.bool(R.bool.pbs__passport_enabled)

        /** Availabilities of the assets to list */
        @JvmStatic
        fun availabilityFilter() = if (isPassportEnabled()) "public,all_members,station_members" else "public"
    }
}
