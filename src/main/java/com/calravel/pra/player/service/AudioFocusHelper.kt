/*
 * Builds one long-term media focus request up front and passes that same object to both request
 * and cancel, because abandoning focus needs the request that was made. The listener pauses the
 * audio service only on permanent loss and does nothing on transient loss or ducking.
 */
package com.calravel.pra.player.service

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import com.calravel.App

/** Holds audio focus while playing; losing it for good pauses the player. */
class AudioFocusHelper(context: Context) {
    private val audioManager = context.getSystemService(AudioManager::class.java)
    private val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
        .setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
        )
        .setOnAudioFocusChangeListener { if (it == AudioManager.AUDIOFOCUS_LOSS) App.getAudioService().pause() }
        .build()

    fun request() {
        audioManager.requestAudioFocus(request)
    }

    fun cancel() {
        audioManager.abandonAudioFocusRequest(request)
    }
}
