/*
 * Checks the MAX load retry through AdService, and the error ProxyAd built from a failed load. The
 * first test loads an app-open unit that never fills. It steps the main looper clock to show
 * retries at 2, 4 and 8 seconds and a single onLoadFailed after the fourth failure. The second
 * test builds a MaxError with a waterfall and converts it directly.
 */
package com.fenrilor.athana.ad.max

import android.os.Looper
import androidx.activity.ComponentActivity
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxMediatedNetworkInfo
import com.applovin.mediation.MaxNetworkResponseInfo
import com.fenrilor.athana.ad.max.ktx.toErrorProxyAd
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.ad.AdService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MaxLoadRetryTest {

    @Test
    fun aFailingLoadRetriesAfter2And4And8SecondsAndReportsTheFourthFailure() {
        AppUtils.init(RuntimeEnvironment.getApplication())
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        AdService.initialize(false, mapOf("max" to mapOf("sdkKey" to "key-1")))
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        val listener = RecordingListener()
        AdService.getInstance().setAdListener(listener)

        // an empty ad unit id never fills
        AdService.getInstance().loadAppOpenAd("")
        looper.idle()
        // Failures land at 0, 2 and 6 s, so idling to 2 s and then 6 s runs two retries with
        // nothing reported.
        for (delay in listOf(2L, 4L)) {
            looper.idleFor(Duration.ofSeconds(delay))
            assertTrue(listener.events.isEmpty())
        }
        // At 13 s, one short of the third retry at 6 + 8 = 14 s, nothing is reported yet.
        looper.idleFor(Duration.ofSeconds(7))
        assertTrue(listener.events.isEmpty())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("loadFailed "), listener.events)
        val ad = listener.ads.single()
        // The failure ProxyAd carries app-open type 5, category 1 and zero revenue.
        assertEquals(listOf(5, 1, 0.0), listOf(ad.type, ad.classify, ad.revenue))
        assertEquals("", ad.source)
        assertEquals(MaxError.NO_FILL, listener.errors.single()!!.code)
    }

    @Test
    fun aFailedLoadNamesTheWaterfallsFirstNetwork() {
        val waterfall = MaxAdWaterfallInfo(listOf(MaxNetworkResponseInfo(MaxMediatedNetworkInfo("Mintegral"))))
        // The source comes from the waterfall's first network, and the format code 2 becomes both
        // type and category.
        val ad = MaxError(MaxError.NO_FILL, "No Fill", waterfall = waterfall).toErrorProxyAd("unit-1", 2)
        assertEquals("Mintegral", ad.source)
        assertEquals(listOf(2, 2), listOf(ad.type, ad.classify))
        assertEquals("unit-1", ad.adUnitId)
    }
}
