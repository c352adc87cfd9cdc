package com.fenrilor.athana.push.firebase

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class FcmNotificationTest {

    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private lateinit var service: AthanaFCMService

    @Before
    fun start() {
        AppUtils.init(app)
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        service = Robolectric.buildService(AthanaFCMService::class.java).create().get()
    }

    /** A message as FCM delivers it: its notification block under "gcm.n." keys, the rest data. */
    private fun message(vararg notification: Pair<String, String>, data: Map<String, String> = emptyMap(), collapseKey: String? = null) =
        RemoteMessage(Bundle().apply {
            if (notification.isNotEmpty()) putString("gcm.n.e", "1")
            notification.forEach { (key, value) -> putString("gcm.n.$key", value) }
            data.forEach { (key, value) -> putString(key, value) }
            collapseKey?.let { putString("collapse_key", it) }
        })

    private fun posted() = shadowOf(manager).allNotifications

    @Test
    fun aNotificationBlockBecomesAPostedNotification() {
        service.onMessageReceived(message("title" to "<b>Sale</b>", "body" to "50% &amp; more"))
        assertTrue("needs POST_NOTIFICATIONS on 33+", posted().isEmpty())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        service.onMessageReceived(message(data = mapOf("only" to "data")))
        assertTrue(posted().isEmpty())

        service.onMessageReceived(message("title" to "<b>Sale</b>", "body" to "50% &amp; more", "icon" to "ic_push",
            "color" to "#FF0000", "sound" to "content://sounds/coin", data = mapOf("offer" to "42"), collapseKey = "offers"))
        val notification = posted().single()
        assertEquals("channel_default", notification.channelId)
        assertTrue(manager.getNotificationChannel("channel_default") != null)
        assertEquals("Sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("50% & more", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(app.resources.getIdentifier("ic_push", "drawable", app.packageName), notification.smallIcon.resId)
        assertEquals(Color.RED, notification.color)
        assertEquals("offers", notification.group)
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ComponentActivity::class.java.name, tap.component!!.className)
        assertEquals("42", tap.getStringExtra("offer"))
        // the message dropped for the permission took id 1
        assertEquals(2, tap.getIntExtra("notification_id", 0))
    }

    @Test
    fun aTagReplacesItsEarlierNotificationAndABadColourIsRecordedAndSkipped() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        service.onMessageReceived(message("title" to "first", "tag" to "news"))
        service.onMessageReceived(message("title" to "second", "tag" to "news", "color" to "not-a-colour", data = mapOf("n" to "2")))
        service.onMessageReceived(message("title" to "other", "android_channel_id" to "updates", data = mapOf("n" to "3")))

        val byTitle = posted().associateBy { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }
        assertEquals(setOf("second", "other"), byTitle.keys)
        assertEquals(0, byTitle.getValue("second").color)
        assertEquals("updates", byTitle.getValue("other").channelId)
        // each tap opens with its own message's data
        assertEquals(listOf("2", "3"), listOf("second", "other").map { shadowOf(byTitle.getValue(it).contentIntent).savedIntent.getStringExtra("n") })
        assertTrue(RecordingErrorRecorder.errors.any { it is IllegalArgumentException })
        assertEquals(listOf("news", null), shadowOf(manager).activeNotifications.sortedBy { it.id }.map { it.tag })
    }

    @Test
    fun anImageThatCannotBeDownloadedGivesTheNotificationWithoutIt() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        service.onMessageReceived(message("title" to "with image", "image" to "http://127.0.0.1:$closedPort/banner.png"))

        val deadline = System.currentTimeMillis() + 20_000
        while (posted().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(100)
        val notification = posted().single()
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE))
        assertEquals("with image", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertTrue(RecordingErrorRecorder.errors.any { it is IOException })
    }
}
