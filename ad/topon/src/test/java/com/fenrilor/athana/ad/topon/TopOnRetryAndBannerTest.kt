/*
 * Checks TopOn's load retry and a banner's layout through AdService on a 400 by 800 dp xhdpi
 * screen, where one dp is two pixels. A rewarded load with an empty placement id fails each time.
 * The test steps the looper clock past the 2, 4 and 8 second retries, then checks for one
 * onLoadFailed followed by silence. It then creates a banner with extra params and checks the
 * container, the view, the layout params and the local extras across resize, realign, hide, show
 * and destroy.
 */
package com.fenrilor.athana.ad.topon

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdService
import com.fenrilor.athana.core.service.ad.AdSize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class TopOnRetryAndBannerTest {

    @Test
    fun aFailingLoadRetriesThenReportsOnceAndABannerIsLaidOverTheLauncherActivity() {
        AppUtils.init(RuntimeEnvironment.getApplication())
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        AdService.initialize(false, mapOf("topon" to mapOf("appId" to "app-1", "sdkKey" to "key-1")))
        val ads = AdService.getInstance()
        ads.selectProvider("TOPON")
        val looper = shadowOf(Looper.getMainLooper())
        val listener = RecordingListener()
        ads.setAdListener(listener)

        // an empty placement id never fills: retries after 2, 4 and 8 s, then one onLoadFailed
        ads.loadRewardAd("")
        looper.idle()
        // Failures land at 0, 2, 6 and 14 s, so at 13 s only the three retries have run.
        looper.idleFor(Duration.ofSeconds(13))
        assertTrue(listener.events.isEmpty())
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals(listOf("loadFailed "), listener.events)
        assertEquals(AdError.NO_FILL.toInt(), listener.errors.single()!!.code)
        // The fourth failure resets the count and posts no retry, so a further minute brings no
        // new event.
        looper.idleFor(Duration.ofSeconds(60))
        assertEquals(1, listener.events.size)

        listener.events.clear()
        ads.setExtraParam(mapOf("channel" to "store"))
        val banner = ads.createBanner("banner-1", "home", AdAlignment.BOTTOM_START, AdSize(320, 50))!!
        looper.idle()
        // One banner creation is expected to give two display events.
        assertEquals(listOf("loaded banner-1", "displayed banner-1", "displayed banner-1"), listener.events)
        // Extra params set before creation become the placement's custom map.
        assertEquals(mapOf("channel" to "store"), ATSDK.placementCustomMaps["banner-1"])
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // TopOn's banner container is the first child of the content view.
        val container = content.getChildAt(0) as FrameLayout
        val bannerView = container.getChildAt(0) as ATBannerView
        assertEquals("banner-1", bannerView.placementId)
        fun params() = bannerView.layoutParams as FrameLayout.LayoutParams
        // Both sides scale by two, so 320 by 50 dp gives 640 by 100 px, and localExtra holds the
        // same pixel sizes.
        assertEquals(listOf(640, 100, Gravity.BOTTOM or Gravity.START), listOf(params().width, params().height, params().gravity))
        assertEquals(mapOf("key_width" to 640, "key_height" to 100), bannerView.localExtra)

        banner.updateSize(AdSize.fullWidth(-1))
        // Full width gives 800 px, the 400 dp screen width, with WRAP_CONTENT height, while
        // localExtra keeps a 100 px height.
        assertEquals(listOf(800, ViewGroup.LayoutParams.WRAP_CONTENT), listOf(params().width, params().height))
        assertEquals(mapOf("key_width" to 800, "key_height" to 100), bannerView.localExtra)
        banner.updateAlignment(AdAlignment.TOP_CENTER)
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, params().gravity)
        banner.hide()
        // Hiding removes the banner view and hides the container, and destroy leaves the same
        // state.
        assertEquals(listOf(View.GONE, 0), listOf(container.visibility, container.childCount))
        banner.show()
        assertEquals(listOf(View.VISIBLE, 1), listOf(container.visibility, container.childCount))
        banner.destroy()
        assertEquals(listOf(View.GONE, 0), listOf(container.visibility, container.childCount))
    }
}
