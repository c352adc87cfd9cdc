/*
 * Stand-in for AppLovin's MAX SDK (an ad service, not rebuilt here): only the members that ad/max calls.
 * A full-screen ad's loadAd() reports loaded on the main looper and is then ready, unless its unit id is empty
 * (a no-fill MaxError); showAd() of a ready ad reports displayed, the reward for a rewarded ad, then hidden, and
 * display failed on an activity that is destroyed.
 * A banner's loadAd() reports loaded and its revenue.
 */
package com.applovin.mediation.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdkUtils

internal val mainHandler = Handler(Looper.getMainLooper())

abstract class MaxFullscreenAd internal constructor(val adUnitId: String, private val format: MaxAdFormat) {
    private var listener: MaxAdListener? = null
    var isReady: Boolean = false
        private set

    fun setListener(listener: MaxAdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        mainHandler.post {
            if (adUnitId.isEmpty()) {
                listener?.onAdLoadFailed(adUnitId, MaxError(MaxError.NO_FILL, "No Fill"))
            } else {
                isReady = true
                listener?.onAdLoaded(MaxAd(format, adUnitId, null))
            }
        }
    }

    protected fun show(placement: String?, activity: Activity? = null) {
        val ad = MaxAd(format, adUnitId, placement)
        mainHandler.post {
            if (!isReady) {
                listener?.onAdDisplayFailed(ad, MaxError(MaxError.NOT_READY, "Ad not ready"))
                return@post
            }
            if (activity?.isDestroyed == true) {
                listener?.onAdDisplayFailed(ad, MaxError(MaxError.NOT_READY, "Activity destroyed"))
                return@post
            }
            isReady = false
            listener?.onAdDisplayed(ad)
            (listener as? MaxRewardedAdListener)?.onUserRewarded(ad, MaxReward("coins", 1))
            listener?.onAdHidden(ad)
        }
    }

    fun destroy() {
        isReady = false
        listener = null
    }
}

class MaxAppOpenAd(adUnitId: String) : MaxFullscreenAd(adUnitId, MaxAdFormat.APP_OPEN) {
    fun showAd(placement: String?, customData: String?) = show(placement)
}

class MaxInterstitialAd(adUnitId: String) : MaxFullscreenAd(adUnitId, MaxAdFormat.INTERSTITIAL) {
    fun showAd(placement: String?, customData: String?, activity: Activity) = show(placement, activity)
}

class MaxRewardedAd private constructor(adUnitId: String) : MaxFullscreenAd(adUnitId, MaxAdFormat.REWARDED) {
    fun showAd(placement: String?, customData: String?, activity: Activity) = show(placement, activity)

    companion object {
        private val instances = HashMap<String, MaxRewardedAd>()

        @JvmStatic
        fun getInstance(adUnitId: String): MaxRewardedAd = instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId) }
    }
}

/** Needs AppLovinSdk.getInstance(context) first, for its context. */
class MaxAdView(val adUnitId: String, val configuration: MaxAdViewConfiguration) :
    FrameLayout(AppLovinSdkUtils.context!!) {
    private var listener: MaxAdViewAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var placement: String? = null
    var customData: String? = null
        private set

    fun setListener(listener: MaxAdViewAdListener?) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener?) {
        revenueListener = listener
    }

    fun setPlacement(placement: String?) {
        this.placement = placement
    }

    fun setCustomData(customData: String?) {
        this.customData = customData
    }

    fun loadAd() {
        mainHandler.post {
            if (adUnitId.isEmpty()) {
                listener?.onAdLoadFailed(adUnitId, MaxError(MaxError.NO_FILL, "No Fill"))
                return@post
            }
            val ad = MaxAd(MaxAdFormat.BANNER, adUnitId, placement)
            listener?.onAdLoaded(ad)
            revenueListener?.onAdRevenuePaid(ad)
        }
    }

    fun destroy() {
        listener = null
        revenueListener = null
    }
}
