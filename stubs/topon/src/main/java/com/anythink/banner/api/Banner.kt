/*
 * Stand-in for TopOn's SDK (an ad service, not served here): only the members that ad/topon calls.
 * loadAd() reports loaded, then shown with its revenue, on the main looper.
 */
package com.anythink.banner.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATAdRevenueListener
import com.anythink.core.api.AdError

interface ATBannerListener {
    fun onBannerLoaded()
    fun onBannerFailed(error: AdError)
    fun onBannerClicked(info: ATAdInfo?)
    fun onBannerShow(info: ATAdInfo?)
    fun onBannerClose(info: ATAdInfo?)
    fun onBannerAutoRefreshed(info: ATAdInfo?)
    fun onBannerAutoRefreshFail(e: AdError?)
}

class ATBannerView(context: Context) : FrameLayout(context) {
    var placementId: String = ""
        private set
    var localExtra: Map<String, Any> = emptyMap()
        private set
    private var listener: ATBannerListener? = null
    private var revenueListener: ATAdRevenueListener? = null

    fun setPlacementId(id: String) {
        placementId = id
    }

    fun setLocalExtra(extra: Map<String, Any>) {
        localExtra = HashMap(extra)
    }

    fun setBannerAdListener(listener: ATBannerListener?) {
        this.listener = listener
    }

    fun setAdRevenueListener(listener: ATAdRevenueListener?) {
        revenueListener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            if (placementId.isEmpty()) {
                listener?.onBannerFailed(AdError(AdError.NO_FILL, "no fill"))
                return@post
            }
            val info = ATAdInfo(placementId, null, "Banner")
            listener?.onBannerLoaded()
            listener?.onBannerShow(info)
            revenueListener?.onAdRevenuePaid(info)
        }
    }

    fun destroy() {
        listener = null
        revenueListener = null
    }
}
