/*
 * Matches the whole URL against one regex and maps a match to its mount point and query, giving an
 * empty Optional otherwise.
 */
package com.calravel.pma.feature.triton.data

import com.annimon.stream.Optional
import com.calravel.pma.feature.triton.entity.Triton

/** Recognises Triton live-stream URLs: `….streamtheworld.com/<MOUNT>[.ext][?query]` or `…/livestream-redirect/<MOUNT>[.ext][?query]`. */
class TritonLiveStreamUrlCheker {
    fun parse(url: String): Optional<Triton.LiveStreamUrl> =
        Optional.ofNullable(LIVE_STREAM_URL.matchEntire(url)).map {
            Triton.LiveStreamUrl().apply {
                mountPoint = it.groupValues[1]
                urlQuery = it.groupValues[2]
            }
        }

    private companion object {
        /**
         * Group 1, the mount, takes letters, digits and underscores only; group 2 is the query
         * without '?', or an empty string when absent. A path ending in /ABC_1.mp3?a=b gives mount
         * ABC_1 and query a=b.
         */
        val LIVE_STREAM_URL = Regex("https?://.*(?:streamtheworld\\.com|/livestream-redirect)/(\\w+)(?:\\.\\w+)?/?(?:\\?(.*))?")
    }
}
