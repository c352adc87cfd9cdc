package com.fenrilor.athana.conversion.appsflyer

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.conversion.ConversionService
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConversionServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
    }

    private fun openDeepLink(uri: String) =
        AppsFlyerLib.getInstance().performOnDeepLinking(Intent(Intent.ACTION_VIEW, Uri.parse(uri)), app)

    @Test
    fun theThreeProvidersStartAndReportThroughConversionService() {
        AppUtils.init(app)
        // the host's part: Firebase with options, Facebook from the manifest's app id and client token
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder()
            .setApplicationId("1:1234567890:android:0123456789abcdef")
            .setApiKey("AIzaSyA00000000000000000000000000000000")
            .setProjectId("athana-test")
            .build())
        @Suppress("DEPRECATION") FacebookSdk.sdkInitialize(app)
        ServiceInitialConfig.initialize(true, javaClass.classLoader)
        val deepLinks = mutableListOf<DeepLinkResult>()
        // (offline, AppsFlyer reports no conversion data: no conversion listener here)
        AppsFlyerSdkConfiguration.initialize("af-key", true, DeepLinkListener { deepLinks += it }, null)
        // no "appsflyer" entry: the configuration above stays, with its listeners
        ConversionService.initialize(mapOf("firebase" to emptyMap(), "meta" to emptyMap()))
        assertTrue(FacebookSdk.isDebugEnabled())
        assertTrue(FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS))

        // the manual start waits for the launcher activity, and AppsFlyer for the customer id
        val conversion = ConversionService.getInstance()
        conversion.start()
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        conversion.start()
        conversion.setUserId("user-7")
        conversion.setCustomUserId("custom-8")
        assertEquals("user-7", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID))

        // offline, AppsFlyer reports the start's failure, which goes out as the component's start status
        waitFor { RecordingEventProvider.events.isNotEmpty() }
        val status = RecordingEventProvider.events.first()
        assertEquals("athana_component_start_status", status.key)
        assertEquals(mapOf("component_name" to "appsflyer", "status" to "failed"), status.params!!.filterKeys { it != "message" })
        assertEquals(listOf("firebase"), status.sendTargets)

        // a deep link's click event reaches the app's listener and the service info, prefixed
        openDeepLink("athana://open?deep_link_value=shop&deep_link_sub2=12&deep_link_sub4=click-9")
        // (offline, the first launch's deferred deep link lookup reports its error first)
        fun found() = deepLinks.count { it.status == DeepLinkResult.Status.FOUND }
        waitFor { found() == 1 }
        assertEquals(1, found())
        val info = conversion.getServiceInfo()!!
        assertEquals("shop", info["appsflyer_deep_link_value"])
        assertEquals("12", info["appsflyer_deep_link_sub2"])
        assertEquals(12L, info["ch_id"])
        assertEquals("click-9", info["click_id"])
        assertNotNull(info["appsflyer_id"])
        assertFalse(info.keys.any { it.startsWith("meta_") || it == "app_instance_id" })

        // a sub2 that isn't a number can't be a landing id, and the rest of the info still comes back
        openDeepLink("athana://open?deep_link_sub2=spring")
        waitFor { found() == 2 }
        val later = conversion.getServiceInfo()!!
        assertEquals("spring", later["appsflyer_deep_link_sub2"])
        assertFalse(later.containsKey("ch_id"))
        assertNotNull(later["appsflyer_id"])
    }
}
