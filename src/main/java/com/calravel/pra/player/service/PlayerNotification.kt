/*
 * Keeps one low-importance notification under a fixed ID, merges each update into the stored
 * title, subtitle and image, and rebuilds the whole notification from them. Nothing reaches the
 * screen until an update with show true sets posted; cancel clears it, so later updates stay
 * silent until the next show. Images load asynchronously and repost the notification when they
 * arrive.
 */
package com.calravel.pra.player.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.core.app.NotificationCompat
import com.calravel.App
import com.calravel.R
import com.calravel.activity.InitialActivity
import com.calravel.pma.ForegroundService
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener

/** The playback notification (also the foreground-service notification); null arguments keep the shown values. */
class PlayerNotification(private val app: App) {
    private val manager = app.getSystemService(NotificationManager::class.java)
    private var title: String? = null
    private var subtitle: String? = null
    private var imageUrl: String? = null
    private var image: Bitmap? = null
    private var posted = false

    init {
        manager.createNotificationChannel(NotificationChannel(CHANNEL, app.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW))
    }

    /** [show] `true` posts the notification (playback started); otherwise it is only refreshed if already posted. */
    fun update(title: String?, subtitle: String?, imageUrl: String?, show: Boolean?) {
        title?.let { this.title = it }
        subtitle?.let { this.subtitle = it }
        if (show == true) posted = true
        // A null URL, or the same URL as before, keeps the current bitmap without reloading.
        if (imageUrl != null && imageUrl != this.imageUrl) {
            this.imageUrl = imageUrl
            // Clearing the old bitmap means a repost before the new image arrives shows no large
            // icon rather than the previous item's picture.
            image = null
            loadImage(imageUrl)
        }
        // For example, update("A", null, null, false) before any show only stores the title.
        if (posted) manager.notify(ID, build())
    }

    fun build(): Notification = NotificationCompat.Builder(app, CHANNEL)
        .setSmallIcon(R.drawable.ic_notification)
        .setContentTitle(title)
        .setContentText(subtitle)
        .setLargeIcon(image)
        .setOngoing(true)
        .setContentIntent(PendingIntent.getActivity(app, 0, Intent(app, InitialActivity::class.java), PendingIntent.FLAG_IMMUTABLE))
        .addAction(0, app.getString(R.string.notification_close), PendingIntent.getService(app, 0,
            Intent(app, ForegroundService::class.java).setAction(ForegroundService.ACTION_CLOSE), PendingIntent.FLAG_IMMUTABLE))
        .build()

    fun cancel() {
        posted = false
        manager.cancel(ID)
    }

    private fun loadImage(url: String) {
        val loader = ImageLoader.getInstance()
        // An empty URL or an uninitialized image loader leaves the image null.
        if (url.isEmpty() || !loader.isInited) return
        loader.loadImage(url, object : SimpleImageLoadingListener() {
            override fun onLoadingComplete(uri: String?, view: View?, loaded: Bitmap?) {
                // Drops stale results: if the URL changed from A to B while A was loading, A's
                // bitmap is ignored.
                if (uri != imageUrl) return
                image = loaded
                if (posted) manager.notify(ID, build())
            }
        })
    }

    companion object {
        const val ID = 1
        private const val CHANNEL = "com.calravel.pma.PLAYBACK"
    }
}
