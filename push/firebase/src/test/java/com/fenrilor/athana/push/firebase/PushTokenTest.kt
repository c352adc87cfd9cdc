package com.fenrilor.athana.push.firebase

import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.common.SPUtils
import com.fenrilor.athana.core.data.remote.api.PlatformApiImpl
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.stubs.platform.PlatformServer
import android.os.Looper
import com.fenrilor.athana.core.service.push.PushService
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTokenTest {

    @Test
    fun getTokenHandsOnFirebaseMessagingsAnswer() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.init(app)
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
            .setApplicationId("1:1234567890:android:0123456789abcdef")
            .setApiKey("AIzaSyA00000000000000000000000000000000")
            .setProjectId("athana-test")
            .setGcmSenderId("1234567890")
            .build())
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        var answer: Pair<String?, Throwable?>? = null
        PushService.getInstance().getToken { token, error -> answer = token to error }

        val deadline = System.currentTimeMillis() + 60_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        // offline, FCM answers with its error
        val (token, error) = answer!!
        assertNull(token)
        assertNotNull(error)
    }


    @Test
    fun aNewTokenReachesTheBackEndOnlyWhileAPlatformUserIsStored() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.init(app)
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        val server = PlatformServer(0).start()
        try {
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
                .putString(PlatformApiImpl.BASE_URL_KEY, server.baseUrl)
            val service = Robolectric.buildService(AthanaFCMService::class.java).create().get()

            service.onNewToken("token-before-sign-in")
            SPUtils.setUserId(42)
            service.onNewToken("token-after-sign-in")

            assertEquals(listOf("token-after-sign-in"), server.tokens)
        } finally {
            server.stop()
        }
    }
}
