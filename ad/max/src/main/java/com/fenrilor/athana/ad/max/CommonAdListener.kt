/*
 * Adapts MAX full-screen ad callbacks to an AdServiceListener, turning each MaxAd into a ProxyAd
 * and each MaxError into a MaxAdError. The first three load failures in a row each post a delayed
 * call of onDisplayFailedCallback. The fourth reports onLoadFailed and resets the count, and any
 * successful load also resets it. The owner's optional callbacks run before the listener on
 * display failure and on hide.
 */
package com.fenrilor.athana.ad.max

import android.os.Handler
import android.os.Looper
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.fenrilor.athana.ad.max.ktx.toErrorProxyAd
import com.fenrilor.athana.ad.max.ktx.toProxyAd
import com.fenrilor.athana.core.service.ad.AdServiceListener
import com.fenrilor.athana.core.service.ad.ProxyAd
import java.util.concurrent.TimeUnit
import kotlin.math.pow

class CommonAdListener(
    private val adType: Int,
    private val onDisplayFailedCallback: (()-> Unit)?,
    private val onHiddenCallback: (()-> Unit)?,
): MaxAdListener {
    var listener: AdServiceListener? = null
    /**
     * Double count of load failures since the last success or report, compared as an Int.
     */
    var failureCount = .0
    var pendingAd : ProxyAd? = null

    companion object {
        private fun invokeCallback(listener: CommonAdListener) {
            listener.onDisplayFailedCallback?.invoke()
        }
    }

    override fun onAdLoaded(ad: MaxAd) {
        failureCount = .0
        val proxyAd = ad.toProxyAd()
        listener?.onLoaded(proxyAd)
        // When no listener is attached yet, the loaded ad is kept in pendingAd instead.
        listener ?: run { pendingAd = proxyAd }
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        failureCount += 1.0
        if (failureCount.toInt() == 4) {
            val err = error.toErrorProxyAd(adUnitId, adType)
            listener?.onLoadFailed(err, MaxAdError(error))
            failureCount = .0
        } else {
            // 按指数退避延迟后重试
            val delay: Long = TimeUnit.SECONDS.toMillis(2.0.pow(6.0.coerceAtMost(failureCount)).toLong())
            // Posts on the calling thread's looper when it has one, otherwise on the main thread.
            val handler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
            handler.postDelayed({ invokeCallback(this) }, delay)
        }
    }

    override fun onAdDisplayed(ad: MaxAd) {
        listener?.onDisplayed(ad.toProxyAd())
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        onDisplayFailedCallback?.invoke()
        listener?.onDisplayFailed(ad.toProxyAd(), MaxAdError(error))
    }

    override fun onAdClicked(ad: MaxAd) {
        listener?.onClick(ad.toProxyAd())
    }

    override fun onAdHidden(ad: MaxAd) {
        // The hidden callback clears listener, so the one attached at the show is told.
        val shown = listener
        onHiddenCallback?.invoke()
        shown?.onClosed(ad.toProxyAd())
    }
}
