/*
 * Bridges TopOn interstitial callbacks for one ad unit to an AdServiceListener and retries failed
 * loads. Each load failure increments failureCount. Below four failures, it posts onRetry after 2,
 * 4 or 8 seconds on the current looper, or the main looper if there is none. The fourth failure
 * reports onLoadFailed and resets the count, and a successful load resets it too. Clicks and
 * closes convert the supplied ATAdInfo and are skipped when it is null, while show and video start
 * and end are not forwarded.
 */
package com.fenrilor.athana.ad.topon.listener

import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitialListener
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
 * 插页广告监听
 *
 */

class InterstitialAdListener(
    val adUnitId: String,
    val onRetry: (() -> Unit)?,
    val onDismiss: (() -> Unit)?
) : ATInterstitialListener {
    var listener: AdServiceListener? = null
    /**
     * Counts consecutive load failures in the current retry cycle. It returns to 0 on success or
     * after the final failure is reported.
     */
    private var failureCount = 0.0

    override fun onInterstitialAdLoaded() {
        // A success ends the retry cycle, so a later failure starts again at a 2-second delay.
        failureCount = 0.0
        listener?.onLoaded(
            ProxyAd(
                type = AdType.Interstitial.ordinal,
                classify = AdType.Interstitial.ordinal.toAdCategory(),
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

    override fun onInterstitialAdLoadFail(error: AdError) {
        failureCount += 1
        // For example, failures one to three post retries after 2000, 4000 and 8000 ms. The fourth
        // reaches this branch, and the caller sees only this one onLoadFailed for the whole cycle.
        if (failureCount.toInt() == 4) {
            // If the loading count reaches 4, stop loading
            listener?.onLoadFailed(
                ProxyAd(
                    type = AdType.Interstitial.ordinal,
                    classify = AdType.Interstitial.ordinal.toAdCategory(),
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
            // With failureCount at 3.0 the delay is 2^3 = 8 s. The handler is built from whichever
            // looper is found, so onRetry runs on that thread.
            android.os.Handler(looper).postDelayed({
                onRetry?.invoke()  // Attempt to reload after the delay
            }, delayMillis)
        }
    }

    override fun onInterstitialAdClicked(info: ATAdInfo?) {
        info?.let {
            listener?.onClick(it.toProxyAd())
        }
    }

    override fun onInterstitialAdShow(info: ATAdInfo?) {
    }

    /**
     * onDismiss runs even when info is null, but onClosed is only sent when info is present.
     */
    override fun onInterstitialAdClose(info: ATAdInfo?) {
        val shown = listener
        onDismiss?.invoke()
        info?.let {
            shown?.onClosed(it.toProxyAd())
        }
    }

    override fun onInterstitialAdVideoStart(info: ATAdInfo?) {
    }

    override fun onInterstitialAdVideoEnd(info: ATAdInfo?) {
    }

    /**
     * Reports a playback error as a display failure with placeholder ad data, because this
     * callback carries no ATAdInfo. It leaves failureCount unchanged.
     */
    override fun onInterstitialAdVideoError(error: AdError) {
        listener?.onDisplayFailed(
            ProxyAd(
                type = AdType.Interstitial.ordinal,
                classify = AdType.Interstitial.ordinal.toAdCategory(),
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
    }
}
