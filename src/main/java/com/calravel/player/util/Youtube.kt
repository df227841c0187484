/*
 * Pulls a YouTube video id out of a URL and opens the video. When a developer key is given it uses
 * the YouTube standalone player; otherwise it fires a plain view intent for the watch URL.
 * isYoutubeUrl is only findYoutubeId with a null check.
 */
package com.calravel.player.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.youtube.player.YouTubeStandalonePlayer
import com.calravel.commons.lang.LangUtils
import com.calravel.pma.common.kotlin.text.get

object Youtube {

    private val REGEX_YOUTUBE_URL =
        "https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*"
            .toRegex(RegexOption.IGNORE_CASE)

    @JvmStatic
    fun findYoutubeId(url: String?): String? {
        return url?.let {
            REGEX_YOUTUBE_URL.find(url)?.get(1)
        }
    }

    @JvmStatic
    fun isYoutubeUrl(url: String?): Boolean {
        return findYoutubeId(url) != null
    }

    @JvmStatic
    fun startYoutubeVideo(activity: Activity, developerKey: String, youtubeId: String) {
        val url = "http://www.youtube.com/watch?v=$youtubeId"

        val intent =
            if (developerKey.isNotEmpty()) {
                YouTubeStandalonePlayer.createVideoIntent(activity, developerKey, youtubeId, 0, true, true)
            } else {
                Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) }
            }

        // The activity is started only if something resolves the intent; otherwise the call does
        // nothing.
        val list = activity.packageManager.queryIntentActivities(intent, 0)

        if (LangUtils.isNotEmpty(list)) {
            activity.startActivity(intent)
        }
    }
}
