/*
 * Stand-in for AppLovin's MAX SDK (an ad service, not rebuilt here): only the members that ad/max calls.
 * Ads, errors and the listener contracts of com.applovin.mediation.
 */
package com.applovin.mediation

import android.content.Context
import com.applovin.sdk.AppLovinSdkUtils

enum class MaxAdFormat(val label: String, private val heightDp: Int) {
    BANNER("BANNER", 50), MREC("MREC", 250), NATIVE("NATIVE", 0),
    INTERSTITIAL("INTER", 0), APP_OPEN("APPOPEN", 0), REWARDED("REWARDED", 0);

    /** Banner height for a width in dp (-1: the screen's width): 50 dp, 90 dp on screens of 728 dp and wider. */
    fun getAdaptiveSize(widthDp: Int, context: Context?): AppLovinSdkUtils.Size {
        val metrics = (context ?: AppLovinSdkUtils.context)?.resources?.displayMetrics
        val width = if (widthDp == -1 && metrics != null) (metrics.widthPixels / metrics.density).toInt() else widthDp
        return AppLovinSdkUtils.Size(width, if (this == BANNER && width >= 728) 90 else heightDp)
    }
}

class MaxAd(
    val format: MaxAdFormat,
    val adUnitId: String,
    val placement: String?,
    val networkName: String = "AppLovin",
    val revenue: Double = 0.0,
    val revenuePrecision: String = "exact",
)

class MaxMediatedNetworkInfo(val name: String)

class MaxNetworkResponseInfo(val mediatedNetwork: MaxMediatedNetworkInfo)

class MaxAdWaterfallInfo(val networkResponses: List<MaxNetworkResponseInfo>)

class MaxError(
    val code: Int,
    val message: String,
    val mediatedNetworkErrorCode: Int = 0,
    val mediatedNetworkErrorMessage: String = "",
    val waterfall: MaxAdWaterfallInfo? = null,
) {
    companion object {
        const val NO_FILL = 204
        const val NOT_READY = -24
    }
}

class MaxReward(val label: String, val amount: Int)

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
    fun onAdClicked(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}

class MaxAdViewConfiguration private constructor(val adaptiveType: AdaptiveType) {
    enum class AdaptiveType { NONE, ANCHORED, INLINE }

    class Builder {
        private var adaptiveType = AdaptiveType.NONE
        fun setAdaptiveType(type: AdaptiveType) = apply { adaptiveType = type }
        fun build() = MaxAdViewConfiguration(adaptiveType)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
