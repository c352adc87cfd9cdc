/*
 * Drives one MAX banner through AdService on a 400 by 800 dp xhdpi screen, where one dp is two
 * pixels. After it sets up the app, a launcher activity and the service, it creates the banner. It
 * then checks the listener events, the container laid over the activity's content, and the ad
 * view's layout params across hide, show, resize, realign and destroy.
 */
package com.fenrilor.athana.ad.max

import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import com.applovin.mediation.ads.MaxAdView
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdService
import com.fenrilor.athana.core.service.ad.AdSize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class MaxBannerTest {

    @Test
    fun aBannerIsLaidInTheContainerOverTheLauncherActivity() {
        AppUtils.init(RuntimeEnvironment.getApplication())
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        AdService.initialize(false, mapOf("max" to mapOf("sdkKey" to "key-1")))
        val looper = shadowOf(Looper.getMainLooper())
        // Idling runs the SDK initialization work posted to the main looper before any ad call is
        // made.
        looper.idle()
        val ads = AdService.getInstance()
        val listener = RecordingListener()
        ads.setAdListener(listener)
        ads.setUserId("user-7")

        val banner = ads.createBanner("banner-1", "home", AdAlignment.BOTTOM_CENTER, AdSize(320, 50))!!
        looper.idle()
        // Creating the banner is enough to load and display it once the looper idles, and its
        // ProxyAd has type code 2.
        assertEquals(listOf("loaded banner-1", "displayed banner-1"), listener.events)
        assertEquals(2, listener.ads[0].type)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        // The container is the last child of the content view, and it holds the MaxAdView as its
        // only child.
        val container = content.getChildAt(content.childCount - 1) as FrameLayout
        val adView = container.getChildAt(0) as MaxAdView
        assertEquals(View.VISIBLE, container.visibility)
        assertEquals("user-7", adView.customData)
        // Each call reads the current layout params, so later asserts see the results of
        // updateSize and updateAlignment.
        fun params() = adView.layoutParams as FrameLayout.LayoutParams
        // The width stays 320 while the 50 dp height becomes 100 px.
        assertEquals(listOf(320, 100, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL),
            listOf(params().width, params().height, params().gravity))

        banner.hide()
        assertEquals(listOf(View.GONE, 0), listOf(container.visibility, container.childCount))
        banner.show()
        assertEquals(listOf(View.VISIBLE, 1), listOf(container.visibility, container.childCount))

        // -1 asks for the adaptive height: 50 dp on a 400 dp wide screen
        banner.updateSize(AdSize.fullWidth(-1))
        // A width of -1 is MATCH_PARENT.
        assertEquals(listOf(-1, 100), listOf(params().width, params().height))
        banner.updateAlignment(AdAlignment.TOP_END)
        assertEquals(Gravity.TOP or Gravity.END, params().gravity)

        banner.destroy()
        assertEquals(listOf(View.GONE, 0), listOf(container.visibility, container.childCount))
    }
}
