/*
 * Bridges TopOn rewarded-video callbacks for one ad unit to an AdServiceListener, using the same
 * load retry as the interstitial and app-open listeners. Load failures count up in failureCount.
 * The first three post onRetry after 2, 4 and 8 seconds, and the fourth reports onLoadFailed and
 * resets the count. After a load, playback failure, click, close and reward events convert the
 * non-null ATAdInfo, so those ProxyAds carry the network name, placement and revenue. onDismiss
 * runs before onClosed.
 */
package com.fenrilor.athana.ad.topon.listener

import android.os.Looper
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.anythink.rewardvideo.api.ATRewardVideoListener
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
 * 激励广告监听
 *
 */


class RewardAdListener(
    val adUnitId: String,
    val onRetry: (() -> Unit)?,
    val onDismiss: (() -> Unit)?
) : ATRewardVideoListener {
    var listener: AdServiceListener? = null
    /**
     * Holds consecutive load failures. It is reset by a successful load or by the fourth-failure
     * report.
     */
    private var failureCount = 0.0

    /**
     * Load success has no ATAdInfo, so it reports placeholder data with zero USD price.
     */
    override fun onRewardedVideoAdLoaded() {
        failureCount = 0.0
        listener?.onLoaded(
            ProxyAd(
                type = AdType.Rewarded.ordinal,
                classify = AdType.Rewarded.ordinal.toAdCategory(),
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

    override fun onRewardedVideoAdFailed(error: AdError) {
        
        failureCount += 1
        // For example, the first failure gives 2^1 = 2 s and the third gives 2^3 = 8 s. The fourth
        // failure skips the delay and reports once.
        if (failureCount.toInt() == 4) {
            // If the loading count reaches 4, stop loading
            listener?.onLoadFailed(
                ProxyAd(
                    type = AdType.Rewarded.ordinal,
                    classify = AdType.Rewarded.ordinal.toAdCategory(),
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

    override fun onRewardedVideoAdPlayStart(ad: ATAdInfo) {
    }

    override fun onRewardedVideoAdPlayEnd(ad: ATAdInfo) {
    }

    /**
     * Playback failure reports onDisplayFailed with the real ad info and does not count toward the
     * load retry limit.
     */
    override fun onRewardedVideoAdPlayFailed(error: AdError, ad: ATAdInfo) {
        listener?.onDisplayFailed(
            ad.toProxyAd(), TopOnAdError(error)
        )
    }

    /**
     * onDismiss is invoked before the listener's onClosed on every close.
     */
    override fun onRewardedVideoAdClosed(ad: ATAdInfo) {
        val shown = listener
        onDismiss?.invoke()
        shown?.onClosed(ad.toProxyAd())
    }

    override fun onRewardedVideoAdPlayClicked(ad: ATAdInfo) {
        listener?.onClick(ad.toProxyAd())
    }

    /**
     * onRewarded is forwarded on its own as it arrives. Nothing here ties it to onClosed or orders
     * the two.
     */
    override fun onReward(ad: ATAdInfo) {
        listener?.onRewarded(ad.toProxyAd())
    }
}
