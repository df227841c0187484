/*
 * Turns incoming Firebase Cloud Messaging messages into notifications the user can tap, and tells
 * the injected CloudMessaging when the token changes. A message is converted to an Intent, and
 * that intent's extras are copied onto a launch intent for InitialActivity. The launch intent is
 * wrapped in a PendingIntent and posted under one fixed notification id. The channel is created
 * again before every post, which on Android O and later just updates the channel if it already
 * exists.
 */
package com.calravel.messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import com.calravel.R
import com.calravel.activity.InitialActivity
import com.calravel.commons.extension.android.app.PendingIntents
import com.calravel.pra.common.AppStrings
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(com.google.firebase.messaging.FirebaseMessagingService::class)
class MessagingService : Hilt_MessagingService() {

    @Inject
    lateinit var cloudMessaging: CloudMessaging

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // The token value itself is not passed on; CloudMessaging is only told that a new one
        // exists.
        cloudMessaging.onFcmNewToken()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Every message posts a notification, data-only ones included, and for those the title and
        // body are null.
        createNotification(applicationContext, remoteMessage)
    }

    companion object {

        internal val TAG = "MessagingService"

        const val CHANNEL_ID_NOTIFICATION: String = "com.calravel.pma.CLOUD_MESSAGING"

        internal fun createNotification(ctx: Context, remoteMessage: RemoteMessage) {
            val intent = remoteMessage.toIntent()
            createNotification(ctx, intent, remoteMessage.notification?.title, remoteMessage.notification?.body)
        }

        internal fun createNotification(
            ctx: Context,
            intent: Intent,
            title: String?,
            body: String?
        ) {
            createNotificationChannel(ctx)

            // putExtras copies only the extras of the message intent, not its action or data; for
            // example, the test notification's "controls" extra reaches InitialActivity but
            // ACTION_ANSWER does not.
            val launchIntent = Intent(ctx, InitialActivity::class.java)
                .putExtras(intent)

            val notification = NotificationCompat.Builder(ctx, CHANNEL_ID_NOTIFICATION)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(PendingIntents.getActivity(ctx, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true)
                .build()

            val notificationManager = NotificationManagerCompat.from(ctx)
            // Because id 3 is fixed, a new message replaces the notification already shown instead
            // of adding a second one.
            notificationManager.notify(3, notification)
        }

        @JvmStatic
        fun createNotificationChannel(context: Context) {
            // Below Android O channels do not exist, so nothing needs to be created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    CHANNEL_ID_NOTIFICATION,
                    AppStrings.format(context.getString(R.string.messaging_service_channel_name)),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                val notificationManager =
                    context.getSystemService(NotificationManager::class.java)!!

                notificationManager.createNotificationChannel(channel)
            }
        }

        @JvmStatic
        fun createTestNotification(context: Context) {
            // The extra carries a JSON string selecting the Alarm navigation and goes through the
            // same path as a real message.
            val intent = Intent(Intent.ACTION_ANSWER).putExtra("controls",
                "{\"selectNavigation\":\"Alarm\"}")

            createNotification(context, intent,"Open Alarm","Test notification")
        }
    }
}
