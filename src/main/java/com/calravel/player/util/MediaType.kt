/*
 * Tells HLS playlists from other media by a .m3u8 last path segment, in any case.
 */
package com.calravel.player.util

import android.net.Uri

enum class MediaType {
    M3U8, OTHER;

    companion object {
        @JvmStatic
        fun inferFrom(uri: Uri) =
            if (uri.lastPathSegment.orEmpty().endsWith(".m3u8", ignoreCase = true)) M3U8 else OTHER
    }
}
