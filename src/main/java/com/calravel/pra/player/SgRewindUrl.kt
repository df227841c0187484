package com.calravel.pra.player

// StreamGuys SGrewind playlists: .../sgrewind/<station>/playlist….m3u8; time-shifted as playlist_dvr_timeshift-<shift>-<depth>.m3u8
private val SG_REWIND_PLAYLIST = Regex("(/sgrewind/.+/)playlist[^/?]*\\.m3u8")

/**
 * Matches anywhere in the URL. An already time-shifted playlist name also matches.
 */
fun isSgRewindUrl(url: String) = SG_REWIND_PLAYLIST.containsMatchIn(url)

/** The stream [url] shifted back by [seconds], with [depth] seconds of rewind buffer. */
fun fixUrl(url: String, seconds: Long, depth: Int) =
    SG_REWIND_PLAYLIST.replace(url) { "${it.groupValues[1]}playlist_dvr_timeshift-$seconds-$depth.m3u8" }
