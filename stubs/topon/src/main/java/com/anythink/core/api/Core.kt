/*
 * Stand-in for TopOn's SDK (an ad service, not served here): only the members that ad/topon calls.
 * ATSDK keeps what it is given; the ad classes report on the main looper (see FullscreenAd).
 */
package com.anythink.core.api

import android.content.Context
import android.os.Handler
import android.os.Looper

object ATSDK {
    var appId: String? = null
        private set
    var appKey: String? = null
        private set
    var started = false
        private set
    var networkLogDebug = false
        private set
    /** The custom map each placement was set up with, copied at the call. */
    val placementCustomMaps = HashMap<String, Map<String, Any>>()

    @JvmStatic
    fun init(context: Context, appId: String, appKey: String) {
        this.appId = appId
        this.appKey = appKey
    }

    @JvmStatic
    fun start() {
        started = true
    }

    @JvmStatic
    fun setNetworkLogDebug(debug: Boolean) {
        networkLogDebug = debug
    }

    @JvmStatic
    fun initPlacementCustomMap(placementId: String, customMap: Map<String, Any>?) {
        placementCustomMaps[placementId] = HashMap(customMap ?: emptyMap())
    }
}

class ATAdInfo(
    val placementId: String,
    val scenarioId: String?,
    val format: String,
    val networkName: String = "TopOn",
    val currency: String = "USD",
    val publisherRevenue: Double = 0.0,
    val ecpmPrecision: String = "exact",
)

class AdError(val code: String, val desc: String, val platformCode: String = "", val fullErrorInfo: String = "") {
    /** The whole error as one line of text. */
    fun printStackTrace(): String = "code[$code] desc[$desc] platformCode[$platformCode] $fullErrorInfo"

    companion object {
        const val NO_FILL = "4001"
    }
}

class ATShowConfig private constructor(val scenarioId: String?) {
    class Builder {
        private var scenarioId: String? = null
        fun scenarioId(id: String?) = apply { scenarioId = id }
        fun build() = ATShowConfig(scenarioId)
    }
}

fun interface ATAdRevenueListener {
    fun onAdRevenuePaid(adInfo: ATAdInfo)
}

/**
 * A full-screen ad of one placement: load() reports loaded on the main looper and is then ready, unless the
 * placement id is empty (a no-fill AdError); show() of a ready ad reports shown and revenue, then closed.
 */
abstract class FullscreenAd(val placementId: String, private val format: String) {
    private val handler = Handler(Looper.getMainLooper())
    private var revenueListener: ATAdRevenueListener? = null
    private var ready = false

    fun isAdReady() = ready

    fun setAdRevenueListener(listener: ATAdRevenueListener?) {
        revenueListener = listener
    }

    protected fun requestLoad() {
        handler.post {
            if (placementId.isEmpty()) {
                onLoadFailed(AdError(AdError.NO_FILL, "no fill", "", "no fill for an empty placement id"))
            } else {
                ready = true
                onLoaded()
            }
        }
    }

    protected fun requestShow(config: ATShowConfig?) {
        handler.post {
            if (!ready) return@post
            ready = false
            val info = ATAdInfo(placementId, config?.scenarioId, format)
            onShown(info)
            revenueListener?.onAdRevenuePaid(info)
            onClosed(info)
        }
    }

    protected abstract fun onLoaded()
    protected abstract fun onLoadFailed(error: AdError)
    protected abstract fun onShown(info: ATAdInfo)
    protected abstract fun onClosed(info: ATAdInfo)
}
