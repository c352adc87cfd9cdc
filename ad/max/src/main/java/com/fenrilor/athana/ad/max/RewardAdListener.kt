/*
 * Bridges MAX rewarded-ad callbacks to an AdServiceListener using ProxyAd and MaxAdError values,
 * and forwards onUserRewarded as onRewarded. Each load failure increments a counter. While the
 * counter differs from loadFailureLimit (4), a delayed onDisplayFailedCallback is posted. When it
 * equals 4, onLoadFailed is reported with the rewarded format code. A successful load resets the
 * counter.
 */
package com.fenrilor.athana.ad.max

import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.fenrilor.athana.ad.max.ktx.toErrorProxyAd
import com.fenrilor.athana.ad.max.ktx.toFormatCode
import com.fenrilor.athana.ad.max.ktx.toProxyAd
import com.fenrilor.athana.core.service.ad.AdServiceListener
import com.fenrilor.athana.core.service.ad.ProxyAd
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class RewardAdListener(
    private val onDisplayFailedCallback: (()-> Unit)? = null,
    private val onHiddenCallback: (()-> Unit)? = null
): MaxRewardedAdListener {
    /**
     * The failure count at which onLoadFailed is reported.
     */
    private val loadFailureLimit = 4
    var listener: AdServiceListener? = null
    var failureCount = .0
    var pendingAd: ProxyAd? = null

    companion object {
        private fun invokeCallback(listener: RewardAdListener) {
            listener.onDisplayFailedCallback?.invoke()
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        failureCount = .0
        val proxyAd = ad.toProxyAd()
        listener?.onLoaded(proxyAd)
        // Without an attached listener the loaded ad is kept in pendingAd.
        listener ?: run { pendingAd = proxyAd }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        failureCount += 1.0
        // The counter is not reset in this branch, so only the fourth consecutive failure reports,
        // and later failures take the delayed path.
        if (failureCount.toInt() == loadFailureLimit) {
            val err = error.toErrorProxyAd(adUnitId, MaxAdFormat.REWARDED.toFormatCode())
            listener?.onLoadFailed(err, MaxAdError(error))
        } else {
            // 按指数退避延迟后重试
            val delay: Long = TimeUnit.SECONDS.toMillis(2.0.pow(6.0.coerceAtMost(failureCount)).toLong())
            // Uses the calling thread's looper if present, else the main looper.
            val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            handler.postDelayed({ invokeCallback(this) }, delay)
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        listener?.onDisplayed(ad.toProxyAd())
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        this.onDisplayFailedCallback?.invoke()
        this.listener?.onDisplayFailed(ad.toProxyAd(), MaxAdError(error))
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        this.listener?.onRewarded(ad.toProxyAd())
    }

    override fun onAdClicked(ad: MaxAd) {
        this.listener?.onClick(ad.toProxyAd())
    }

    override fun onAdHidden(ad: MaxAd) {
        // The hidden callback clears listener, so the one attached at the show is told.
        val shown = listener
        onHiddenCallback?.invoke()
        shown?.onClosed(ad.toProxyAd())
    }
}
