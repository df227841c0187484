/*
 * Builds playlists and finds an item by its primary URI, giving -1 for a null source or no match.
 */
package com.calravel.player

import android.net.Uri

object SbtMediaSources {
    @JvmStatic
    fun getIndexByOriginalUri(source: SbtMediaSource?, uri: Uri): Int =
        source?.items?.indexOfFirst { it.originalUri == uri } ?: -1

    @JvmStatic
    fun of(items: List<SbtMediaItem>) = SbtMediaSource(items)

    @JvmStatic
    fun of(vararg items: SbtMediaItem) = SbtMediaSource(items.asList())
}
