/*
 * Stand-in for TopOn's SDK (an ad service, not served here): only the members that ad/topon calls.
 */
package com.anythink.splashad.api

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATShowConfig
import com.anythink.core.api.AdError
import com.anythink.core.api.FullscreenAd

/**
 * Relays FullscreenAd callbacks to the listener; unlike TopOn, it never reports a load timeout and
 * ignores the container.
 */
class ATSplashAdExtraInfo

interface ATSplashAdListener {
    fun onAdLoaded(isTimeout: Boolean)
    fun onAdLoadTimeout()
    fun onNoAdError(error: AdError)
    fun onAdShow(adInfo: ATAdInfo)
    fun onAdClick(adInfo: ATAdInfo)
    fun onAdDismiss(adInfo: ATAdInfo, info: ATSplashAdExtraInfo?)
}

class ATSplashAd(context: Context, placementId: String, private var listener: ATSplashAdListener?) :
    FullscreenAd(placementId, "Splash") {

    fun setAdListener(listener: ATSplashAdListener?) {
        this.listener = listener
    }

    fun loadAd() = requestLoad()

    fun show(activity: Activity, container: ViewGroup?, skipInfo: Any?, config: ATShowConfig?) = requestShow(config)

    override fun onLoaded() {
        listener?.onAdLoaded(false)
    }

    override fun onLoadFailed(error: AdError) {
        listener?.onNoAdError(error)
    }

    override fun onShown(info: ATAdInfo) {
        listener?.onAdShow(info)
    }

    override fun onClosed(info: ATAdInfo) {
        listener?.onAdDismiss(info, null)
    }
}
