package com.fenrilor.athana.push.firebase

import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.common.SPUtils
import com.fenrilor.athana.core.data.remote.api.PlatformApiImpl
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.stubs.platform.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTokenUploadTest {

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
