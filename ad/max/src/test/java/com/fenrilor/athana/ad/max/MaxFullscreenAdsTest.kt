/*
 * Runs app-open, rewarded and interstitial ads end to end through AdService with MAX selected.
 * This covers a rewarded unit preloaded from config and the reload after close. The test checks
 * that calls made before the SDK finishes initializing are refused, and that the config reaches
 * the SDK's privacy and settings objects. It also checks that the recording listener sees load,
 * display, reward and close events in order, with the expected type, placement and platform. It
 * ends by recreating the launcher activity and showing an interstitial again.
 */
package com.fenrilor.athana.ad.max

import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.common.SPUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdService
import com.fenrilor.athana.core.service.ad.AdSize
import com.fenrilor.athana.core.service.ad.AdType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MaxFullscreenAdsTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun fullScreenAdsLoadShowAndReloadThroughAdService() {
        val app = RuntimeEnvironment.getApplication()
        AppUtils.init(app)
        ServiceInitialConfig.initialize(true, javaClass.classLoader)
        val launcher = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        AdService.initialize(true, mapOf("max" to mapOf(
            "sdkKey" to "key-1",
            "privacyPolicyUrl" to "https://example.com/privacy",
            "termsOfServiceUrl" to "https://example.com/terms",
            "debug" to true,
            "preloadAds" to mapOf(AdType.Rewarded to "rewarded-1"),
            "autoLoadNext" to true,
        )))
        val ads = AdService.getInstance()
        ads.selectProvider("MAX")

        // refused until the SDK's init callback has run
        ads.loadAppOpenAd("open-1")
        assertNull(ads.createBanner("banner-1", null, AdAlignment.TOP_CENTER, AdSize(320, 50)))
        idle()
        // After idling, the app-open unit is still not ready, so the early load was dropped rather
        // than queued.
        assertFalse(ads.isReadyAppOpenAd("open-1"))

        val settings = AppLovinSdk.getInstance(app).settings
        // The SDK ends up with consent granted, verbose logging on, the device id as user
        // identifier, and the terms flow enabled with the configured terms URI.
        assertTrue(AppLovinPrivacySettings.hasUserConsent)
        assertTrue(settings.verboseLogging)
        assertEquals(SPUtils.getDeviceId(), settings.userIdentifier)
        assertTrue(settings.termsAndPrivacyPolicyFlowSettings.enabled)
        assertEquals(Uri.parse("https://example.com/terms"), settings.termsAndPrivacyPolicyFlowSettings.termsOfServiceUri)

        // the preloaded ad, loaded while no listener was set, is kept and sent to the next load's listener
        assertTrue(ads.isReadyRewardAd("rewarded-1"))
        val listener = RecordingListener()
        ads.setAdListener(listener)
        ads.loadRewardAd("rewarded-1")
        // The event arrives with no idle, so the kept ad is handed over within the load call
        // itself.
        assertEquals(listOf("loaded rewarded-1"), listener.events)
        // Rewarded ads from MAX carry type 1, category 1 and the platform name Max.
        assertEquals(listOf(1, 1), listener.ads[0].let { listOf(it.type, it.classify) })
        assertEquals("Max", listener.ads[0].platform)

        ads.setUserId("user-7")
        ads.showRewardAd("rewarded-1", "level_end")
        idle()
        // The reward event comes between display and close.
        assertEquals(listOf("displayed rewarded-1", "rewarded rewarded-1", "closed rewarded-1"), listener.events.drop(1))
        // ads[1] is the display event, which carries the placement passed to showRewardAd.
        assertEquals("level_end", listener.ads[1].placement)
        // reloaded on close, with autoLoadNext
        assertTrue(ads.isReadyRewardAd("rewarded-1"))

        // a show before any load, and one with an ad unit id that no load recorded, are refused
        listener.events.clear()
        ads.showInterstitialAd("inter-1", null)
        ads.loadInterstitialAd("inter-1")
        idle()
        // inter-2 was never loaded, so this show produces no event at all.
        ads.showInterstitialAd("inter-2", null)
        idle()
        assertEquals(listOf("loaded inter-1"), listener.events)
        // Events were cleared but ads were not, so last() is the inter-1 load, with type 4.
        assertEquals(4, listener.ads.last().type)
        ads.showInterstitialAd("inter-1", "pause")
        idle()
        assertEquals(listOf("loaded inter-1", "displayed inter-1", "closed inter-1"), listener.events)

        listener.events.clear()
        ads.loadAppOpenAd("open-1")
        idle()
        assertTrue(ads.isReadyAppOpenAd("open-1"))
        ads.showAppOpenAd("open-1", null)
        idle()
        assertEquals(listOf("loaded open-1", "displayed open-1", "closed open-1"), listener.events)
        assertEquals(5, listener.ads.last().type)
        // The unit is ready again right after the close, because of the reload on close.
        assertTrue(ads.isReadyAppOpenAd("open-1"))

        // the launcher activity is recreated: the next interstitial load and show use the new one
        listener.events.clear()
        // The old launcher goes through pause, stop and destroy before the new one is set up.
        launcher.pause().stop().destroy()
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        ads.loadInterstitialAd("inter-1")
        idle()
        ads.showInterstitialAd("inter-1", null)
        idle()
        assertEquals(listOf("loaded inter-1", "displayed inter-1", "closed inter-1"), listener.events)
    }
}
