package com.fenrilor.athana.push.firebase

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.core.app.NotificationManagerCompat
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    private val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
    private val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun thePermissionIsAskedThroughActivityCompatThenThroughTheRegisteredLauncher() {
        AppUtils.init(app)
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        val first = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        assertFalse(NotificationHelper.checkPostNotificationPermission())

        // no launcher registered: ActivityCompat asks, and the result comes back with request code 3871
        NotificationHelper.requestPostNotificationPermission()
        assertEquals(3871, shadowOf(first).lastRequestedPermission.requestCode)
        NotificationHelper.onRequestPermissionsResult(1, permissions, granted)
        NotificationHelper.onRequestPermissionsResult(3871, permissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(NotificationHelper.channelExists("channel_default"))
        NotificationHelper.onRequestPermissionsResult(3871, permissions, granted)
        assertTrue(NotificationHelper.channelExists("channel_default"))
        NotificationHelper.deleteChannel("channel_default")
        assertFalse(NotificationHelper.channelExists("channel_default"))

        // a launcher registered before the activity starts asks, and its grant creates the default channel
        val controller = Robolectric.buildActivity(ComponentActivity::class.java).create()
        NotificationHelper.prePermissionRequest(controller.get())
        val second = controller.start().resume().get()
        NotificationHelper.requestPostNotificationPermission()
        val request = shadowOf(second).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        second.onRequestPermissionsResult(request.requestCode, permissions, granted)
        assertTrue(NotificationHelper.channelExists("channel_default"))
        assertTrue(NotificationHelper.checkPostNotificationPermission())

        // once that activity is destroyed, the next one registers its own launcher and asks through it
        controller.pause().stop().destroy()
        val nextController = Robolectric.buildActivity(ComponentActivity::class.java).create()
        NotificationHelper.prePermissionRequest(nextController.get())
        val third = nextController.start().resume().get()
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        NotificationHelper.requestPostNotificationPermission()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(third).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun channelsAndNotificationsAreManaged() {
        AppUtils.init(app)
        assertTrue(NotificationHelper.notificationEnabled())
        assertFalse(NotificationHelper.channelEnabled("muted"))
        assertTrue(NotificationHelper.createChannel("muted", null, null, null, NotificationManagerCompat.IMPORTANCE_NONE))
        assertTrue(NotificationHelper.createChannel("loud", "Loud", "all of it", false, null))
        assertFalse(NotificationHelper.channelEnabled("muted"))
        assertTrue(NotificationHelper.channelEnabled("loud"))
        val manager = NotificationManagerCompat.from(app)
        assertEquals("muted", manager.getNotificationChannelCompat("muted")!!.name)
        assertEquals(NotificationManagerCompat.IMPORTANCE_DEFAULT, manager.getNotificationChannelCompat("loud")!!.importance)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val notification = NotificationHelper.createNotification("loud", null, "title", null, null, null, null, null,
            null, null, null, null, 3, 1_000L, sticky = false)!!
        assertEquals(listOf(3, 1_000L, Notification.FLAG_AUTO_CANCEL),
            listOf(notification.number, notification.`when`, notification.flags and Notification.FLAG_AUTO_CANCEL))
        NotificationHelper.notify(5, notification, null)
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
        NotificationHelper.cancel(5)
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager::class.java)).size())
        assertEquals(null, NotificationHelper.createNotification(null, null, null, null, null, null, null, null,
            null, null, null, null, null, null))
    }
}
