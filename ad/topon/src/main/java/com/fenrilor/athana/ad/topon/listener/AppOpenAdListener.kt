/*
 * Turns TopOn splash callbacks for one ad unit into AdServiceListener events and retries failed
 * loads with exponential backoff. Timeouts and no-fill errors share one failure counter. Each of
 * the first three failures posts onRetry after 2, 4 and then 8 seconds on the current thread's
 * looper, or the main looper if it has none. The fourth failure reports a single onLoadFailed and
 * resets the counter, and a successful load also resets it. onRetry is expected to start a new
 * load, so one counter covers a whole chain of attempts, and on dismissal onDismiss runs before
 * the listener's onClosed.
 */
package com.fenrilor.athana.ad.topon.listener

import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.fenrilor.athana.ad.topon.TopOnAdError
import com.fenrilor.athana.ad.topon.ktx.toAdCategory
import com.fenrilor.athana.ad.topon.ktx.toProxyAd
import com.fenrilor.athana.core.service.ad.AdServiceListener
import com.fenrilor.athana.core.service.ad.AdType
import com.fenrilor.athana.core.service.ad.ProxyAd
import java.util.concurrent.TimeUnit
import kotlin.math.pow

/**
 *
 * 开屏广告监听
 *
 */

class AppOpenAdListener(
    val adUnitId: String, val onRetry: (() -> Unit)?,
    val onDismiss: (() -> Unit)?

) : ATSplashAdListener {
    /**
     * Set after construction. While it is null, events are dropped but retries are still
     * scheduled, because onRetry does not depend on it.
     */
    var listener: AdServiceListener? = null
    /**
     * Counts consecutive load failures since the last success or final report. It is a Double so
     * it can feed pow directly, and it is compared as an Int against the limit of 4.
     */
    private var failureCount = 0.0
    override fun onAdShow(adInfo: ATAdInfo) {
    }

    override fun onAdClick(adInfo: ATAdInfo) {
        listener?.onClick(adInfo.toProxyAd())

    }

    /**
     * onDismiss is invoked synchronously before onClosed, so anything it starts begins before the
     * listener is told.
     */
    override fun onAdDismiss(adInfo: ATAdInfo, info: ATSplashAdExtraInfo?) {
        val shown = listener
        onDismiss?.invoke()
        shown?.onClosed(adInfo.toProxyAd())
    }

    /**
     * isTimeout is ignored. No ATAdInfo exists here, so the load is reported with placeholder
     * data: empty network name, zero price in USD, and only the ad unit id filled in.
     */
    override fun onAdLoaded(isTimeout: Boolean) {
        failureCount = 0.0
        listener?.onLoaded(
            ProxyAd(
                type = AdType.AppOpen.ordinal,
                classify = AdType.AppOpen.ordinal.toAdCategory(),
                platform = "TopOn",
                source = "",
                placement = null,
                adUnitId = adUnitId,
                currency = "USD",
                revenue = 0.0,
                revenuePrecision = null,
            )
        )
    }

    override fun onAdLoadTimeout() {
        
        // A timeout counts the same as a no-fill error toward the limit of four.
        failureCount += 1
        if (failureCount.toInt() == 4) {
            // If the loading count reaches 4, stop loading
            listener?.onLoadFailed(
                ProxyAd(
                    type = AdType.AppOpen.ordinal,
                    classify = AdType.AppOpen.ordinal.toAdCategory(),
                    platform = "TopOn",
                    source = "",
                    placement = null,
                    adUnitId = adUnitId,
                    currency = "USD",
                    revenue = 0.0,
                    revenuePrecision = null,
                ),

                error = object : com.fenrilor.athana.core.service.ad.AdError {
                    // A timeout has no TopOn AdError to wrap, so this local error returns the
                    // fixed code 9999 and a timeout message for both the SDK and the network
                    // fields.
                    override val code: Int
                        get() = 9999

                    override val message: String
                        get() = "Ad load is timeout"

                    override val networkErrorCode: Int
                        get() = 9999

                    override val networkErrorMessage: String
                        get() = "Ad load is timeout"
                }
            )
            // Resets the counter so the next load attempt starts a fresh cycle of four.
            failureCount = 0.0
        } else {
            // Calculate the delay time as an exponential backoff
            val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(minOf(6.0, failureCount)).toLong())
            // Retry loading after the calculated delay
            val looper = Looper.myLooper() ?: Looper.getMainLooper()
            // For example, after the second failure failureCount is 2.0, so the delay is 2^2 = 4
            // s, or 4000 ms. onRetry then runs on the chosen looper's thread.
            android.os.Handler(looper).postDelayed({
                onRetry?.invoke()
            }, delayMillis)
        }
    }

    /**
     * Uses the same counter and backoff as onAdLoadTimeout, so any mix of timeouts and errors
     * stops at the fourth failure. Here the real TopOn error is wrapped in TopOnAdError.
     */
    override fun onNoAdError(error: AdError) {
        
        failureCount += 1
        if (failureCount.toInt() == 4) {
            // If the loading count reaches 4, stop loading
            listener?.onLoadFailed(
                ProxyAd(
                    type = AdType.AppOpen.ordinal,
                    classify = AdType.AppOpen.ordinal.toAdCategory(),
                    platform = "TopOn",
                    source = "",
                    placement = null,
                    adUnitId = adUnitId,
                    currency = "USD",
                    revenue = 0.0,
                    revenuePrecision = null,
                ),
                error = TopOnAdError(error)
            )
            failureCount = 0.0
        } else {
            // Calculate the delay time as an exponential backoff
            val delayMillis = TimeUnit.SECONDS.toMillis(2.0.pow(minOf(6.0, failureCount)).toLong())
            // Retry loading after the calculated delay
            val looper = Looper.myLooper() ?: Looper.getMainLooper()
            android.os.Handler(looper).postDelayed({
                onRetry?.invoke()  // Attempt to reload after the delay
            }, delayMillis)
        }
    }
}
