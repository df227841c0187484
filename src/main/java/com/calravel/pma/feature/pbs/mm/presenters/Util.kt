package com.calravel.pma.feature.pbs.mm.presenters

import android.net.Uri
import android.os.SystemClock
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.pma.feature.pbs.mm.data.net.dto.Attrs
import com.calravel.pma.feature.pbs.mm.data.net.dto.Response
import com.calravel.pma.feature.pbs.mm.data.net.dto.Scope
import java.util.Optional

/** PBS MM asset helpers */
object Util {
    /** no new video ad within this time after one started */
    private const val ADS_PAUSE_MS = 10 * 60 * 1000L
    /**
     * Elapsed-realtime value of the last ad start, null until one starts; it is held in memory
     * only, so it resets on a process restart.
     */
    private var adsStart: Long? = null

    @JvmStatic
    fun recordAdsStart() {
        // Elapsed realtime keeps counting through sleep and does not change with the wall clock.
        adsStart = SystemClock.elapsedRealtime()
    }

    /** Ad tag (setting `pbs__ad_tag_url`, empty = no ads) for a not signed-in user, unless an ad started lately */
    @JvmStatic
    fun formAdTagUrl(attrs: Attrs.Asset, userAuthorized: Boolean): Uri? {
        val tag = Res.str(R.string.pbs__ad_tag_url)
        val start = adsStart
        // For example, an ad that started 9 minutes ago gives 540000 ms, less than 600000, so null
        // is returned.
        if (userAuthorized || tag.isEmpty() || start != null && SystemClock.elapsedRealtime() - start < ADS_PAUSE_MS) return null
        // The asset slug goes in as the vid query parameter.
        return Uri.parse(tag).buildUpon().appendQueryParameter("vid", attrs.slug).build()
    }

    /**
     * A missing audience gives an empty list, and an entry without a string scope gives a Scope
     * with a null scope.
     */
    @JvmStatic
    fun getAudience(parentTree: Response.Value<*>?): List<Scope> =
        (getShowAttrs(parentTree).get("audience").value as? List<*>).orEmpty()
            .map { Scope().apply { scope = (it as? Map<*, *>)?.get("scope") as? String } }

    /** Attributes of the show in an asset's parent tree (episode → season → show, special/season → show, or the show) */
    @JvmStatic
    fun getShowAttrs(parentTree: Response.Value<*>?): Node =
        Node(attributesOf(attributesOf(parentTree?.attributes, "season"), "show"))

    /**
     * Steps down to map[key].attributes when that is a map and otherwise returns map unchanged, so
     * a tree without that level is read as it is.
     */
    private fun attributesOf(map: Any?, key: String): Any? =
        ((map as? Map<*, *>)?.get(key) as? Map<*, *>)?.get("attributes") ?: map

    /** A raw JSON value */
    class Node(val value: Any?) {
        /**
         * A value that is not a map, or a missing key, gives a Node of null, so chained get calls
         * never throw.
         */
        fun get(key: String) = Node((value as? Map<*, *>)?.get(key))

        /**
         * Empty for null and for any value that is not a string.
         */
        fun asString(): Optional<String> = Optional.ofNullable(value as? String)
    }
}
