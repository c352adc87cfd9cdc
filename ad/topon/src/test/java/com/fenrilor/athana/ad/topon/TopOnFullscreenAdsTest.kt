/*
 * Runs interstitial, rewarded and app-open splash ads end to end through AdService with TopOn
 * selected, and adds a table check of how type codes map to categories. The config sets the app id
 * and key, debug logging and a preloaded rewarded unit, and the test checks that these reached
 * ATSDK. Each show is followed by an idle so that the display and close callbacks run. Events are
 * cleared between ad types while ads keep accumulating.
 */
package com.fenrilor.athana.ad.topon

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import com.anythink.core.api.ATSDK
import com.fenrilor.athana.ad.topon.ktx.toAdCategory
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.ad.AdService
import com.fenrilor.athana.core.service.ad.AdType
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
class TopOnFullscreenAdsTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun fullScreenAdsLoadShowAndReloadThroughAdService() {
        AppUtils.init(RuntimeEnvironment.getApplication())
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        AdService.initialize(true, mapOf("topon" to mapOf(
            "appId" to "app-1",
            "sdkKey" to "key-1",
            "debug" to true,
            "preloadAds" to mapOf(AdType.Rewarded to "reward-1"),
        )))
        val ads = AdService.getInstance()
        ads.selectProvider("topon")
        // The config's appId and sdkKey reach ATSDK as its app id and app key, and debug turns on
        // network logging.
        assertEquals(listOf("app-1", "key-1"), listOf(ATSDK.appId, ATSDK.appKey))
        assertTrue(ATSDK.started)
        assertTrue(ATSDK.networkLogDebug)
        idle()
        // The preloaded reward-1 is ready before any listener is set.
        assertTrue(ads.isReadyRewardAd("reward-1"))

        val listener = RecordingListener()
        ads.setAdListener(listener)
        ads.setUserId("user-7")
        ads.setCustomUserId("custom-8")

        // a show before the load is refused; the load reaches the listener with the placement's params
        ads.showInterstitialAd("inter-1", null)
        ads.loadInterstitialAd("inter-1")
        idle()
        assertEquals(listOf("loaded inter-1"), listener.events)
        // Both user_id and user_number take the setUserId value, and custom_user_id takes the
        // setCustomUserId value.
        assertEquals(mapOf("user_id" to "user-7", "user_number" to "user-7", "custom_user_id" to "custom-8"),
            ATSDK.placementCustomMaps["inter-1"])
        assertEquals(listOf(AdType.Interstitial.ordinal, 1), listener.ads[0].let { listOf(it.type, it.classify) })
        ads.showInterstitialAd("inter-1", "pause")
        idle()
        assertEquals(listOf("loaded inter-1", "displayed inter-1", "closed inter-1"), listener.events)
        assertEquals(listOf("pause", "TopOn"), listener.ads[1].let { listOf(it.placement, it.platform) })
        // reloaded on close, autoLoadNext being true by default
        assertTrue(ads.isReadyInterstitialAd("inter-1"))

        listener.events.clear()
        ads.loadRewardAd("reward-1")
        // The load event comes without idling, since reward-1 was already preloaded.
        assertEquals(listOf("loaded reward-1"), listener.events)
        ads.showRewardAd("reward-1", null)
        idle()
        // Rewarded events arrive in display, reward, close order.
        assertEquals(listOf("loaded reward-1", "displayed reward-1", "rewarded reward-1", "closed reward-1"), listener.events)
        assertEquals(1, listener.ads.last().type)

        listener.events.clear()
        ads.loadAppOpenAd("splash-1")
        idle()
        assertTrue(ads.isReadyAppOpenAd("splash-1"))
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // TopOn lays its banner container, then its splash container (MAX, also registered here, lays its own later)
        val splashContainer = content.getChildAt(1)
        ads.showAppOpenAd("splash-1", "launch")
        // The splash container becomes visible as soon as show is called, before any idle.
        assertEquals(View.VISIBLE, splashContainer.visibility)
        idle()
        assertEquals(listOf("loaded splash-1", "displayed splash-1", "closed splash-1"), listener.events)
        assertEquals(listOf(5, 1), listener.ads.last().let { listOf(it.type, it.classify) })
        // Closing hides the splash container again, and the run reports no load failure for
        // splash-1.
        assertEquals(View.GONE, splashContainer.visibility)
        assertFalse(listener.events.contains("loadFailed splash-1"))
    }

    @Test
    fun adCategoriesFollowTheTypeCode() {
        // Codes 1, 4 and 5 map to category 1, code 2 maps to 2, and codes 0, 3 and 6 map to 0.
        assertEquals(listOf(0, 1, 2, 0, 1, 1, 0), listOf(0, 1, 2, 3, 4, 5, 6).map { it.toAdCategory() })
    }
}
