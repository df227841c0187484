/*
 * Fluent holder for a playing item's title, subtitle and image; each setter returns the same
 * object so calls can be chained.
 */
package com.calravel.player

import android.net.Uri

class SbtMediaInfo {
    private var title: String? = null
    private var subtitle: String? = null
    private var imageUrl: String? = null

    fun title(title: String?) = apply { this.title = title }

    fun subtitle(subtitle: String?) = apply { this.subtitle = subtitle }

    fun imageUrl(imageUrl: String?) = apply { this.imageUrl = imageUrl }

    fun description(description: CharSequence?) = this

    fun setAdGroupMarkers(markers: LongArray?) = this

    fun title(): String? = title

    fun subtitle(): String? = subtitle

    /** Length in ms; not known before playback. */
    fun duration(): Long? = null

    /**
     * A null or empty image URL gives a null URI rather than a parsed one.
     */
    fun imageUri(): Uri? = imageUrl?.takeIf { it.isNotEmpty() }?.let(Uri::parse)
}
