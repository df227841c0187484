package com.calravel.commons.android.app

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Runs tasks on the main thread, keyed by a token. A one-shot task runs only for a registered token;
 * unregistering a token cancels its tasks. A token has at most one periodic task.
 */
class Scheduler private constructor() {
    /**
     * The collections are not synchronized, so call every method from the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val registered = HashSet<Any>()
    private val periodic = HashMap<Any, Runnable>()

    fun register(token: Any) {
        registered.add(token)
    }

    fun unregister(token: Any) {
        registered.remove(token)
        // Also removes the token's periodic task, since it is posted with the same token.
        handler.removeCallbacksAndMessages(token)
    }

    fun scheduleAtTime(token: Any, r: Runnable, epochMillis: Long) {
        // Epoch time is turned into uptime. For example, now plus 5000 ms runs about 5 s from now.
        // Past times run at once, and later clock changes are not followed.
        if (token in registered) handler.postAtTime(r, token, SystemClock.uptimeMillis() + epochMillis - System.currentTimeMillis())
    }

    fun schedulePeriodically(token: Any, task: Runnable, delayMs: Long, periodMs: Long) {
        periodic.remove(token)?.let(handler::removeCallbacks) // the token's previous periodic task, not its one-shot tasks
        val repeating = object : Runnable {
            override fun run() {
                task.run()
                // The next run counts from the end of this one. If task throws, no further run is
                // posted.
                handler.postAtTime(this, token, SystemClock.uptimeMillis() + periodMs)
            }
        }
        periodic[token] = repeating
        handler.postAtTime(repeating, token, SystemClock.uptimeMillis() + delayMs)
    }

    companion object {
        private val default = Scheduler()

        @JvmStatic
        fun getDefault() = default
    }
}
