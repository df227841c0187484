/*
 * Checks that MessagingService turns push messages into a single notification, id 3, that opens
 * InitialActivity and carries the message's controls string. Each message is posted and then
 * checked through posted(), which also checks the channel, small icon and auto-cancel flag.
 */
package com.calravel.messaging

import android.app.Notification
import android.app.NotificationManager
import androidx.core.os.bundleOf
import com.calravel.App
import com.calravel.R
import com.calravel.activity.InitialActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val nm = App.ctx().getSystemService(NotificationManager::class.java)
    private val service = Robolectric.buildService(MessagingService::class.java).create().get()

    private fun posted(title: String?, body: String?, controls: String) {
        // Only id 3 is read, so each new message must replace the earlier notification.
        val n = shadowOf(nm).getNotification(3)
        assertEquals(title, n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(body, n.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(MessagingService.CHANNEL_ID_NOTIFICATION, n.channelId)
        assertEquals(R.drawable.ic_notification, n.smallIcon.resId)
        // Auto-cancel must be set so that tapping the notification removes it.
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags and Notification.FLAG_AUTO_CANCEL)
        val open = shadowOf(n.contentIntent).savedIntent
        assertEquals(InitialActivity::class.java.name, open.component!!.className)
        // The controls payload reaches the opening intent unchanged.
        assertEquals(controls, open.getStringExtra("controls"))
    }

    @Test
    fun messageBecomesNotificationOpeningTheApp() {
        for (title in listOf("Storm warning", "Pledge drive")) {
            val controls = "{\"selectNavigation\":\"$title\"}"
            // Title and body are carried in the gcm.notification entries of the message bundle.
            service.onMessageReceived(RemoteMessage(bundleOf("gcm.n.e" to "1", "gcm.notification.title" to title, "gcm.notification.body" to "$title now", "controls" to controls)))
            posted(title, "$title now", controls)
        }
        // A message with only data still posts a notification, with no title or text.
        service.onMessageReceived(RemoteMessage(bundleOf("controls" to "data only")))
        posted(null, null, "data only")
        // Three messages leave one notification, since each replaced the one before.
        assertEquals(1, shadowOf(nm).size())
        assertEquals("Notifications", nm.getNotificationChannel(MessagingService.CHANNEL_ID_NOTIFICATION).name)
    }

    @Test
    fun testNotificationOpensAlarm() {
        MessagingService.createTestNotification(App.ctx())
        // The test notification routes to the Alarm navigation item.
        posted("Open Alarm", "Test notification", "{\"selectNavigation\":\"Alarm\"}")
    }
}
