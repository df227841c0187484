/*
 * Each start command puts the service in the foreground with the player notification, and a start
 * carrying the close action is rebroadcast locally. The service stops itself when the audio
 * service reports IDLE or ENDED. On destroy it removes its callback and cancels the notification.
 */
package com.calravel.pma

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calravel.App
import com.calravel.player.SbtPlayer.PlaybackState
import com.calravel.pra.player.Player
import com.calravel.pra.player.service.PlayerNotification

/** Keeps the app alive while the player plays; stops when playback stops or ends. */
class ForegroundService : Service() {
    /**
     * Only IDLE and ENDED stop the service; READY and PREPARING keep it running whatever the play
     * intent.
     */
    private val callback = object : Player.Callback {
        override fun onPlayerStateChanged(state: PlaybackState, playWhenReady: Boolean) {
            if (state == PlaybackState.IDLE || state == PlaybackState.ENDED) stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        App.getAudioService().addCallback(callback)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A service started with startForegroundService must call startForeground promptly, so
        // this is done on every start.
        startForeground(PlayerNotification.ID, App.ctx().notification().build())
        if (intent?.action == ACTION_CLOSE) LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(ACTION_CLOSE))
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        App.getAudioService().removeCallback(callback)
        App.ctx().notification().cancel()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        /** The notification's close action: closing the app stops playback and the video screen. */
        const val ACTION_CLOSE = "close-application-event"

        @JvmStatic
        fun startForeground(context: Context) {
            // Uses the platform's foreground-service start where it exists, and a plain start
            // otherwise.
            ContextCompat.startForegroundService(context, Intent(context, ForegroundService::class.java))
        }
    }
}
