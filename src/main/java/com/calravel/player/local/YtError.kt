/*
 * Turns a YouTube player error reason into a player exception whose details are NOT_PLAYABLE or,
 * for any other reason, UNKNOWN.
 */
package com.calravel.player.local

import com.calravel.player.SbtPlayerException
import com.google.android.youtube.player.YouTubePlayer

enum class YtError { NOT_PLAYABLE, UNKNOWN }

fun convertToSbt(reason: YouTubePlayer.ErrorReason) = SbtPlayerException(
    "YouTube error: $reason",
    if (reason == YouTubePlayer.ErrorReason.NOT_PLAYABLE) YtError.NOT_PLAYABLE else YtError.UNKNOWN
)
