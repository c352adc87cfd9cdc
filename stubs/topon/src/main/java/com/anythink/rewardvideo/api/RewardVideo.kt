/*
 * Stand-in for TopOn's SDK (an ad service, not served here): only the members that ad/topon calls.
 */
package com.anythink.rewardvideo.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATShowConfig
import com.anythink.core.api.AdError
import com.anythink.core.api.FullscreenAd

/**
 * Relays FullscreenAd callbacks to the listener; unlike TopOn, each close here fires onReward,
 * whether the reward was earned or not.
 */
interface ATRewardVideoListener {
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdFailed(error: AdError)
    fun onRewardedVideoAdPlayStart(ad: ATAdInfo)
    fun onRewardedVideoAdPlayEnd(ad: ATAdInfo)
    fun onRewardedVideoAdPlayFailed(error: AdError, ad: ATAdInfo)
    fun onRewardedVideoAdClosed(ad: ATAdInfo)
    fun onRewardedVideoAdPlayClicked(ad: ATAdInfo)
    fun onReward(ad: ATAdInfo)
}

class ATRewardVideoAd(context: Context, placementId: String) : FullscreenAd(placementId, "RewardedVideo") {
    private var listener: ATRewardVideoListener? = null

    fun setAdListener(listener: ATRewardVideoListener?) {
        this.listener = listener
    }

    fun load() = requestLoad()

    fun show(activity: Activity, config: ATShowConfig?) = requestShow(config)

    override fun onLoaded() {
        listener?.onRewardedVideoAdLoaded()
    }

    override fun onLoadFailed(error: AdError) {
        listener?.onRewardedVideoAdFailed(error)
    }

    override fun onShown(info: ATAdInfo) {
        listener?.onRewardedVideoAdPlayStart(info)
    }

    override fun onClosed(info: ATAdInfo) {
        listener?.onRewardedVideoAdPlayEnd(info)
        listener?.onReward(info)
        listener?.onRewardedVideoAdClosed(info)
    }
}
