/*
 * Stand-in for TopOn's SDK (an ad service, not served here): only the members that ad/topon calls.
 */
package com.anythink.interstitial.api

import android.app.Activity
import android.content.Context
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATShowConfig
import com.anythink.core.api.AdError
import com.anythink.core.api.FullscreenAd

interface ATInterstitialListener {
    fun onInterstitialAdLoaded()
    fun onInterstitialAdLoadFail(error: AdError)
    fun onInterstitialAdClicked(info: ATAdInfo?)
    fun onInterstitialAdShow(info: ATAdInfo?)
    fun onInterstitialAdClose(info: ATAdInfo?)
    fun onInterstitialAdVideoStart(info: ATAdInfo?)
    fun onInterstitialAdVideoEnd(info: ATAdInfo?)
    fun onInterstitialAdVideoError(error: AdError)
}

/**
 * Never calls the click or video callbacks, unlike the real SDK.
 */
class ATInterstitial(context: Context, placementId: String) : FullscreenAd(placementId, "Interstitial") {
    private var listener: ATInterstitialListener? = null

    fun setAdListener(listener: ATInterstitialListener?) {
        this.listener = listener
    }

    fun load() = requestLoad()

    /**
     * Ignores the activity, which the real SDK shows the ad in.
     */
    fun show(activity: Activity, config: ATShowConfig?) = requestShow(config)

    override fun onLoaded() {
        listener?.onInterstitialAdLoaded()
    }

    override fun onLoadFailed(error: AdError) {
        listener?.onInterstitialAdLoadFail(error)
    }

    override fun onShown(info: ATAdInfo) {
        listener?.onInterstitialAdShow(info)
    }

    override fun onClosed(info: ATAdInfo) {
        listener?.onInterstitialAdClose(info)
    }
}
