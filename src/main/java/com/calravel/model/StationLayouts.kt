package com.calravel.model

import android.content.Context
import com.calravel.rbm.data.StationLayout

object StationLayouts {
    /** Layouts meant for this device: "phone" or "tablet" (smallest width of 600dp and more) ones, and those for both. */
    fun selectForConfiguration(layouts: List<StationLayout>, context: Context): Iterable<StationLayout> {
        // Smallest width does not change with rotation, so a device stays "phone" or "tablet" in
        // both orientations.
        val device = if (context.resources.configuration.smallestScreenWidthDp >= 600) "tablet" else "phone"
        // A null or empty configuration fits both device kinds.
        return layouts.filter { it.configuration.isNullOrEmpty() || it.configuration == device }
    }

    /** The item's thumbnail, or the layout's default one when the item has none. */
    fun resolveThumbnailUrl(layout: StationLayout, url: String?): String? =
        url?.takeIf { it.isNotEmpty() } ?: layout.defaultThumbnailUrl

    /**
     * Header title, else layout type; null only when both are null.
     */
    val StationLayout.nameForAnalytic: String?
        get() = headerTitle ?: layoutType
}
