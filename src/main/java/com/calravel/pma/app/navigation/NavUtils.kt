/*
 * Helpers for navigation URLs and station properties with a primary-station fallback.
 */
package com.calravel.pma.app.navigation

import android.net.Uri
import com.calravel.model.Model
import com.calravel.rbm.data.Station
import java.util.Optional

object NavUtils {

    @JvmStatic
    fun fixUrl(url: String?): Optional<String> = Optional.ofNullable(
        url?.trim()?.takeIf { it.isNotEmpty() }?.let { if (Uri.parse(it).scheme == null) "http://$it" else it })

    /**
     * Falls back to the primary station when the live station or its value is null or empty.
     */
    @JvmStatic
    fun getCurrentOrMainStationProp(model: Model, prop: (Station) -> String?): String? =
        model.liveSelectedStation?.let(prop)?.takeIf { it.isNotEmpty() } ?: prop(model.primaryStation)
}
