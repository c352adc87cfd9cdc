package com.fenrilor.athana.example

import android.Manifest
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.fenrilor.athana.core.data.remote.api.PlatformApiImpl
import com.fenrilor.athana.push.firebase.AthanaFCMService
import com.fenrilor.athana.stubs.platform.PlatformServer
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric plays Android for the example app: the platform stand-in on the manifest's address, the app's
 * content providers, the launcher activity with the user allowing notifications, one FCM token and message;
 * then it prints what came back.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleAppRun {

    private fun runLoopers(seconds: Int) = repeat(seconds * 10) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
    }

    @Test
    fun runTheExampleApp() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_META_DATA or PackageManager.GET_PROVIDERS)
        val server = PlatformServer(Uri.parse(info.applicationInfo!!.metaData.getString(PlatformApiImpl.BASE_URL_KEY)).port).start()
        try {
            // Robolectric doesn't create a manifest's providers: the host's part
            info.providers.orEmpty().forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
            }

            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val request = shadowOf(activity).lastRequestedPermission
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED))
            runLoopers(5)

            val fcm = Robolectric.buildService(AthanaFCMService::class.java).create().get()
            fcm.onNewToken("example-fcm-token")
            fcm.onMessageReceived(RemoteMessage(Bundle().apply {
                putString("gcm.n.e", "1")
                putString("gcm.n.title", "<b>Daily reward</b>")
                putString("gcm.n.body", "Come back for 100 gems")
                putString("gcm.n.icon", "ic_notification")
                putString("reward", "gems")
            }))
            runLoopers(1)

            println("==== the example app's screen")
            val screen = activity.findViewById<TextView>(R.id.output)!!.text.toString()
            println(screen)
            println("==== the platform stand-in received")
            server.events.forEach { println("event: $it") }
            server.tokens.forEach { println("push token: $it") }
            println("==== posted notifications")
            val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            posted.forEach { println("notification: ${it.extras}") }

            assertTrue(server.tokens.contains("example-fcm-token"))
            assertTrue(server.events.any { it.get("event_sub_type")?.asString == "level_up" })
            assertEquals(1, posted.size)
            assertTrue(screen.contains("TopOn Banner displayed: topon-banner"))
        } finally {
            server.stop()
        }
    }
}
