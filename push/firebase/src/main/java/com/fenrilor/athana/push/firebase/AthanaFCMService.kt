/*
 * Receives FCM messages, turns their notification payload into system notifications, and forwards
 * new registration tokens to the platform client. onMessageReceived hands the payload to
 * showNotification. Without an image URL the notification is built and posted at once. With one, a
 * new thread downloads the bitmap, with retries, and then builds and posts while holding the
 * service's lock. Both paths read and advance nextNotificationId, the shared counter that gives
 * the notification id and the PendingIntent request code. Building goes through the toNotification
 * extension, which wraps NotificationHelper.createNotification, and posting goes through
 * NotificationHelper.notify.
 */
package com.fenrilor.athana.push.firebase

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.app.PendingIntentCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.ImageDownload
import com.google.firebase.messaging.RemoteMessage
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.common.SPUtils
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.service.platform.PlatformService
import java.io.IOException

class AthanaFCMService: FirebaseMessagingService() {
    /**
     * Extra attempts allowed after the first failed download: with 3, an image URL is tried at
     * most four times (retry 0, 1, 2, 3).
     */
    private val maxDownloadRetries = 3
    /**
     * Next id for a posted notification and its content intent; starts at 1 and is read or changed
     * only while holding the service's lock.
     */
    private var nextNotificationId = 1

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data

        // Data-only messages, with no notification payload, stop here and show nothing.
        val notification = message.notification ?: return
        // The collapse key becomes the group key of the built notification, while the payload's
        // own tag picks the posted tag and id.
        showNotification(notification, data, message.collapseKey)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        LoggingService.getInstance().d(LogTag.push, "New FCM Token: $token")
        // No upload is made while SPUtils.tokenExpired() reports true, or when the platform has no
        // client.
        if (SPUtils.tokenExpired()) return
        val client = PlatformService.getInstance().client() ?: return
        // Upload failures are logged and recorded rather than thrown out of onNewToken.
        try {
            client.uploadPushToken(token)
        } catch (e: Exception) {
            LoggingService.getInstance().w(LogTag.push, "Failed to upload pushToken", e)
            ErrorRecorderService.getInstance().recordError(e)
        }
    }

    // Synchronized on the service, like the image thread's posting, so each message takes its own id.
    @Synchronized
    private fun showNotification(notification: RemoteMessage.Notification, data: Map<String, String>, tag: String?) {
        val image = notification.imageUrl?.toString()
        if (image != null) {
            // The download blocks, so it runs off the calling thread and without the lock;
            // showNotificationWithImage then builds and posts.
            Thread {
                showNotificationWithImage(this, image, notification, tag, data)
            }.start()
            return
        }
        // Returns without posting and without advancing the counter when toNotification gives
        // null, for example with no app context or with no title, body or image.
        val notificationIns = notification.toNotification(nextNotificationId, tag, null, data) ?: return
        // A tag posted before reuses its recorded id, so the new notification replaces the old
        // one; an unseen or absent tag takes the counter. Example: with the counter at 5, a first
        // "news" message posts as id 5, and a later "news" message reuses 5 while the counter has
        // moved on.
        val notificationId = notification.tag?.let {
            NotificationHelper.getNotificationIdByTag(it)
        } ?: nextNotificationId
        NotificationHelper.notify(notificationId, notificationIns, notification.tag)
        nextNotificationId++
        if (nextNotificationId >= Int.MAX_VALUE) {
            nextNotificationId = 1
        }
    }

    private fun downloadImage(image: String, retry: Int): Bitmap? {
        try {
            LoggingService.getInstance().d(LogTag.push, "Starting download image($image)")
            val imageDownload = ImageDownload.create(image)
            // blockingDownload waits on the current thread; if create gives null, the result is
            // null with no retry.
            return imageDownload?.blockingDownload()
        } catch (ioException: IOException) {
            // Only IOException is retried, by recursion with retry one higher; other exceptions
            // leave the method.
            if (retry < maxDownloadRetries) {
                return downloadImage(image, retry + 1)
            }
            // Download fail when retry equal max count.
            LoggingService.getInstance().w(LogTag.push, "Failed to download image($image) by FCM", ioException)
            ErrorRecorderService.getInstance().recordError(ioException)
        }
        return null
    }

    companion object {
        private fun showNotificationWithImage(
            service: AthanaFCMService,
            image: String,
            notification: RemoteMessage.Notification,
            tag: String?,
            data: Map<String, String>
        ) {
            // Runs outside the lock, so a slow download does not hold up other messages.
            val bitmap = service.downloadImage(image, 0)

            // If image download success (bitmap != null),
            // then converts to notification instance with binary image,
            // otherwise the notification is built without an image.
            synchronized(service) {
                // Returning from inside synchronized releases the lock and leaves the counter
                // unchanged.
                val notificationIns = notification.toNotification(service.nextNotificationId, tag, bitmap, data) ?: return

                val notificationId = notification.tag?.let {
                    NotificationHelper.getNotificationIdByTag(it)
                } ?: service.nextNotificationId

                NotificationHelper.notify(notificationId, notificationIns, notification.tag)

                service.nextNotificationId++
            }
        }
    }
}



/**
 * Builds a system notification from the FCM payload, with a tap intent that opens the launcher
 * activity and carries each data entry plus notification_id as extras; null when there is no app
 * context or createNotification gives null.
 */
private fun RemoteMessage.Notification.toNotification(notificationId: Int, tag: String?, image: Bitmap?, data: Map<String, String>?): Notification? {
    val context = AppUtils.appContext() ?: return null

    // With no launcher activity, the notification is built without a content intent.
    val action = AppUtils.getLauncherActivity()?.let { currentActivity ->
        Intent(context, currentActivity::class.java).apply {
            data?.forEach { (key, value) ->
                putExtra(key, value)
            }

            // Put after the data entries, so it overrides a data key of the same name. It is the
            // counter value passed in, which can differ from the posted id when a tag reuses an
            // earlier one.
            putExtra("notification_id", notificationId)
        }
    }?.let { intent ->
        // One request code per notification, so each keeps its own extras.
        PendingIntentCompat.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT, true)
    }

    // The payload's channel, priority, visibility, count and sticky flag are passed through
    // unchanged; createNotification turns sticky into auto-cancel off.
    return NotificationHelper.createNotification(
        this.channelId,
        tag,
        this.title,
        this.body,
        this.icon,
        image,
        this.sound,
        this.color,
        action,
        this.ticker,
        this.notificationPriority,
        this.visibility,
        this.notificationCount,
        this.eventTime,
        sticky = this.sticky,
        vibrateTimings = this.vibrateTimings,
    )
}
