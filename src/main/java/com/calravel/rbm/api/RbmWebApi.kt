/*
 * Declares the RBM endpoints as a Retrofit interface of XML resources relative to the configured
 * base URL. Station lookups return RxJava Singles and the rest return Calls for the caller to
 * execute. create adds one converter that reads every response body as XML and binds it to the
 * method's declared type.
 */
package com.calravel.rbm.api

import android.content.Context
import com.calravel.R
import com.calravel.commons.serialization.XmlSerDes
import com.calravel.rbm.data.Codec
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Station
import com.calravel.rbm.impl.ScheduleList
import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.lang.reflect.Type

interface RbmWebApi {
    /**
     * Wrapping the result in Response keeps the status and headers and delivers non-2xx answers as
     * values, whereas the group call's Single fails on them.
     */
    @GET("stations/{id}.xml")
    fun getStation(@Path("id") id: Int, @Query("media_types[]") mediaTypes: Array<Codec>): Single<Response<Station>>

    /**
     * Each Codec becomes its own media_types[] query parameter, sent by enum name, so [MP3,
     * HLS_AAC] sends MP3 and HLS_AAC.
     */
    @GET("station_groups/{id}.xml")
    fun getStationGroup(@Path("id") groupId: Int, @Query("media_types[]") mediaTypes: Array<Codec>): Single<List<Station>>

    @GET("stations/{id}/schedules.xml")
    fun getSchedules(@Path("id") stationId: Int, @Query("date") date: String): Call<ScheduleList>

    @GET("stations/{id}/programs.xml")
    fun getPrograms(@Path("id") stationId: Int, @Query("individual") individual: Boolean): Call<List<Program>>

    @GET("programs/{id}.xml")
    fun getProgramSegments(@Path("id") programId: Int, @Query("from") from: String, @Query("to") to: String): Call<Program>

    /**
     * Retrofit's built-in converters take ResponseBody results before the XML converter, so login
     * and register get the raw body; the fields go out form-url-encoded.
     */
    @FormUrlEncoded
    @POST("users/login.xml")
    fun login(@Field("login") login: String, @Field("password") password: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("users.xml")
    fun register(
        @Field("first_name") firstName: String, @Field("last_name") lastName: String,
        @Field("email") email: String, @Field("password") password: String
    ): Call<ResponseBody>

    companion object {
        /** The RBM client at the `rbm_base_url` setting. */
        @JvmStatic
        fun create(context: Context): RbmWebApi = Retrofit.Builder()
            .baseUrl(context.getString(R.string.rbm_base_url))
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .addConverterFactory(object : Converter.Factory() {
                // This factory answers for every type, and use closes the body even when parsing
                // throws.
                override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit) =
                    Converter<ResponseBody, Any?> { body -> body.use { XmlSerDes.bind(XmlSerDes.root(it.string()), type) } }
            })
            .build()
            .create(RbmWebApi::class.java)
    }
}
