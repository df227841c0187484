/*
 * Retrofit interface to PBS Media Manager; every call returns a Single of a response DTO. Enum
 * constants are sent by name, so their lowercase spelling is the value on the wire, and a vararg
 * types parameter adds one type query parameter per value.
 */
package com.calravel.pma.feature.pbs.mm.data.net

import com.calravel.pma.feature.pbs.mm.data.net.dto.Responses
import com.calravel.pra.common.retrofit.ParamSet
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/** PBS Media Manager endpoints */
interface Api {
    enum class AssetSort {
        encored_on;

        /**
         * A leading minus sorts descending, so encored_on.desc() gives "-encored_on".
         */
        fun desc() = "-$name"
    }

    enum class AssetType { clip, preview, full_length }

    enum class DataType { special, season }

    @GET("shows/{show}/")
    fun getShow(@Path("show") showSlug: String?): Single<Responses.Show>

    @GET("shows/{show}/specials/")
    fun getSpecials(@Path("show") showSlug: String?): Single<Responses.Episodes>

    @GET("seasons/{season}/episodes/")
    fun getEpisodes(@Path("season") seasonId: String?): Single<Responses.Episodes>

    @GET("seasons/{season}/assets/")
    fun getSeasonAssets(@Path("season") seasonId: String?, @Query("type") vararg types: AssetType): Single<Responses.Assets>

    @GET("shows/{show}/assets/")
    fun getShowAssets(@Path("show") showId: String?, @Query("type") vararg types: AssetType): Single<Responses.Assets>

    @GET("assets/{asset}/")
    fun getAsset(@Path("asset") id: String?): Single<Responses.Asset>

    /**
     * Lists a show's assets, and params adds further query parameters beside the fixed ones.
     */
    @GET("assets/")
    fun getAssets(
        @Query("show-id") showId: String?,
        @QueryMap params: ParamSet,
        @Query("availability") availability: String,
        @Query("sort") sort: String,
        @Query("page-size") pageSize: Int,
        @Query("type") vararg types: AssetType
    ): Single<Responses.Assets>
}
