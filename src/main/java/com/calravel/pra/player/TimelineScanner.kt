/*
 * Polls on the main looper every 500 ms, compares a list of position, duration,
 * availableSeekDuration and playback state with the previous snapshot, and notifies listeners only
 * when it differs. The runnable reposts itself until stopped, so callers must call
 * ensureWorkingState after each listener change to start or stop it.
 */
package com.calravel.pra.player

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArraySet

/** Polls the player while it has listeners and tells them when position, duration or state changed. */
internal class TimelineScanner(private val player: Player) {
    val listeners: MutableCollection<Player.OnTimelineChangeListener> = CopyOnWriteArraySet()
    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var last: Any? = null

    private val scan = object : Runnable {
        override fun run() {
            val now = listOf(player.position, player.duration, player.availableSeekDuration, player.playbackState)
            if (now != last) {
                last = now
                listeners.forEach { it.onTimelineChanged() }
            }
            handler.postDelayed(this, PERIOD_MILLIS)
        }
    }

    fun ensureWorkingState() {
        if (listeners.isEmpty()) {
            handler.removeCallbacks(scan)
            running = false
            // Clearing the snapshot makes the first scan after a restart always notify.
            last = null
        } else if (!running) {
            running = true
            handler.post(scan)
        }
    }

    private companion object {
        const val PERIOD_MILLIS = 500L
    }
}
