package com.fenrilor.athana.example

import android.os.Bundle
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdError
import com.fenrilor.athana.core.service.ad.AdService
import com.fenrilor.athana.core.service.ad.AdServiceListener
import com.fenrilor.athana.core.service.ad.AdSize
import com.fenrilor.athana.core.service.ad.AdType
import com.fenrilor.athana.core.service.ad.ProxyAd
import com.fenrilor.athana.core.service.conversion.ConversionService
import com.fenrilor.athana.core.service.event.EventService
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.service.push.PushService
import com.fenrilor.athana.core.utils.SdkEventUtils
import com.fenrilor.athana.push.firebase.NotificationHelper

/**
 * The game's screen: one call into each part of the SDK, each outcome written to the log and to the screen.
 */
class MainActivity : ComponentActivity() {

    private lateinit var output: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationHelper.prePermissionRequest(this)
        setContentView(R.layout.activity_main)
        output = findViewById<TextView>(R.id.output)!!

        NotificationHelper.requestPostNotificationPermission()
        report("notifications enabled: ${NotificationHelper.notificationEnabled()}")

        val conversion = ConversionService.getInstance()
        conversion.start()
        conversion.setUserId("player-42")
        report("conversion info: ${conversion.getServiceInfo()}")

        PushService.getInstance().getToken { token, error -> report("push token: $token, error: $error") }

        val events = EventService.getInstance()
        events.setUserId(PLAYER_ID)
        events.logEvent(SdkEventUtils.buildEvent("level_up", "game", mapOf("level" to 2), null))
        report("events logged for user $PLAYER_ID")

        // once the launcher activity exists: the ad providers lay their banner and splash containers over it
        AdService.initialize(true, mapOf(
            "max" to mapOf(
                "sdkKey" to "example-max-key",
                "privacyPolicyUrl" to "https://example.com/privacy",
                "termsOfServiceUrl" to "https://example.com/terms",
                "preloadAds" to mapOf(AdType.Rewarded to MAX_REWARDED),
            ),
            "topon" to mapOf("appId" to "example-topon-app", "sdkKey" to "example-topon-key"),
        ))
        val ads = AdService.getInstance()
        ads.setAdListener(adListener)
        ads.setUserId("player-42")
        ads.selectProvider("topon")
        ads.setExtraParam(mapOf("channel" to "example"))
        report("TopOn loads: " + listOf(ads.loadRewardAd("topon-rewarded"), ads.loadInterstitialAd("topon-interstitial"),
            ads.loadAppOpenAd("topon-splash")))
        val toponBanner = ads.createBanner("topon-banner", "home", AdAlignment.TOP_CENTER, AdSize.fullWidth(50))
        report("TopOn banner: ${toponBanner != null}")
        // MAX answers once its SDK has called back, after this
        output.post {
            ads.selectProvider("max")
            report("MAX loads: " + listOf(ads.loadInterstitialAd("max-interstitial"), ads.loadAppOpenAd("max-app-open")))
            val banner = ads.createBanner("max-banner", "home", AdAlignment.BOTTOM_CENTER, AdSize.fullWidth(50))
            report("MAX banner: ${banner != null}")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        NotificationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
        report("notification permission answered: ${grantResults.toList()}")
    }

    /** Shows each full-screen ad as soon as it has loaded, through the provider that loaded it. */
    private val adListener = object : AdServiceListener {
        override fun onLoaded(ad: ProxyAd) {
            report("${ad.platform} ${ad.adType} loaded: ${ad.adUnitId}")
            val ads = AdService.getInstance()
            ads.selectProvider(ad.platform)
            when (ad.adType) {
                AdType.Rewarded -> ads.showRewardAd(ad.adUnitId, "example")
                AdType.Interstitial -> ads.showInterstitialAd(ad.adUnitId, "example")
                AdType.AppOpen -> ads.showAppOpenAd(ad.adUnitId, "example")
                else -> Unit
            }
        }

        override fun onLoadFailed(ad: ProxyAd, error: AdError?) = report("${ad.platform} load failed: ${ad.adUnitId} ${error?.message}")
        override fun onDisplayed(ad: ProxyAd) = report("${ad.platform} ${ad.adType} displayed: ${ad.adUnitId}")
        override fun onDisplayFailed(ad: ProxyAd, error: AdError?) = report("${ad.platform} display failed: ${error?.message}")
        override fun onRewarded(ad: ProxyAd) = report("${ad.platform} rewarded: ${ad.adUnitId}")
        override fun onClick(ad: ProxyAd) = report("${ad.platform} clicked: ${ad.adUnitId}")
        override fun onClosed(ad: ProxyAd) = report("${ad.platform} ${ad.adType} closed: ${ad.adUnitId}")
    }

    private fun report(line: String) {
        LoggingService.getInstance().i(ExampleApplication.TAG, line)
        runOnUiThread { output.append(line + "\n") }
    }

    companion object {
        const val PLAYER_ID = 42L
        const val MAX_REWARDED = "max-rewarded"
    }
}
