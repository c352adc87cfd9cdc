/*
 * Checks how AdService chooses between the TopOn and MAX providers when both are configured. It
 * initializes twice to show that only the first config reaches each SDK. It then calls with no
 * choice, with an unknown name and with a name in different case, checking readiness, return
 * values and which SDK recorded the placement.
 */
package com.fenrilor.athana.ad.topon

import android.os.Looper
import androidx.activity.ComponentActivity
import com.anythink.core.api.ATSDK
import com.fenrilor.athana.ad.max.MaxSdkConfiguration
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdService
import com.fenrilor.athana.core.service.ad.AdSize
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
class AdServiceProviderChoiceTest {

    @Test
    fun adServiceHandsEachProviderItsConfigOnceAndCallsTheChosenOne() {
        AppUtils.init(RuntimeEnvironment.getApplication())
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        AdService.initialize(false, mapOf("topon" to mapOf("appId" to "app-1"), "max" to mapOf("sdkKey" to "key-1")))
        // The second call's ids do not replace the first, as the asserts below show.
        AdService.initialize(false, mapOf("topon" to mapOf("appId" to "app-2"), "max" to mapOf("sdkKey" to "key-2")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("app-1", ATSDK.appId)
        assertEquals("key-1", MaxSdkConfiguration.sdkKey)
        val ads = AdService.getInstance()

        // no choice made: the first provider found (TopOn, first on the class path)
        assertTrue(ads.loadInterstitialAd("first-1"))
        // TopOn recorded custom params for first-1, which shows the load went to it.
        assertTrue(ATSDK.placementCustomMaps.containsKey("first-1"))

        // an unknown name gives false and null
        ads.selectProvider("admob")
        assertFalse(ads.loadRewardAd("reward-1"))
        // first-1 was loaded through TopOn, yet it reports not ready once an unknown provider is
        // selected.
        assertFalse(ads.isReadyInterstitialAd("first-1"))
        assertNull(ads.createBanner("banner-1", null, AdAlignment.TOP_CENTER, AdSize(320, 50)))

        // the name's case is ignored
        ads.selectProvider("Max")
        ads.loadRewardAd("reward-1")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ads.isReadyRewardAd("reward-1"))
        // reward-1 was loaded by MAX, so TopOn recorded nothing for it.
        assertFalse(ATSDK.placementCustomMaps.containsKey("reward-1"))
    }
}
