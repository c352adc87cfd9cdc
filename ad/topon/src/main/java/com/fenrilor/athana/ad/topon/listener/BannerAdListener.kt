/*
 * Forwards TopOn banner callbacks for one ad unit to an AdServiceListener and never retries. Load
 * results carry placeholder ProxyAd data built from the ad unit id. Show, click, close and
 * auto-refresh events convert the supplied ATAdInfo and are dropped when it is null. An
 * auto-refresh is reported as a new display, and a failed refresh is only logged.
 */
package com.fenrilor.athana.ad.topon.listener

import com.anythink.banner.api.ATBannerListener
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.AdError
import com.fenrilor.athana.ad.topon.TopOnAdError
import com.fenrilor.athana.ad.topon.ktx.toAdCategory
import com.fenrilor.athana.ad.topon.ktx.toProxyAd
import com.fenrilor.athana.core.service.ad.AdServiceListener
import com.fenrilor.athana.core.service.ad.AdType
import com.fenrilor.athana.core.service.ad.ProxyAd
import com.fenrilor.athana.core.service.logger.LoggingService

/**
 *
 * Banner 广告监听
 *
 */


class BannerAdListener(
    val adUnitId: String,
) : ATBannerListener {
    /**
     * While it is null, every banner event is discarded.
     */
    var listener: AdServiceListener? = null

    override fun onBannerLoaded() {
        listener?.onLoaded(
            ProxyAd(
                type = AdType.Banner.ordinal,
                classify = AdType.Banner.ordinal.toAdCategory(),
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

    /**
     * A banner load failure goes to the listener on the first error, with no backoff or counter as
     * in the full-screen listeners.
     */
    override fun onBannerFailed(error: AdError) {
        listener?.onLoadFailed(
            ProxyAd(
                type = AdType.Banner.ordinal,
                classify = AdType.Banner.ordinal.toAdCategory(),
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
    }

    override fun onBannerClicked(info: ATAdInfo?) {
        info?.let {
            listener?.onClick(it.toProxyAd())
        }
    }

    override fun onBannerShow(info: ATAdInfo?) {
        info?.let {
            listener?.onDisplayed(it.toProxyAd())
        }
    }

    override fun onBannerClose(info: ATAdInfo?) {
        info?.let {
            listener?.onClosed(it.toProxyAd())
        }
    }

    /**
     * Each refreshed creative is reported as another onDisplayed, so the receiver sees one display
     * per refresh.
     */
    override fun onBannerAutoRefreshed(info: ATAdInfo?) {
        info?.let {
            listener?.onDisplayed(it.toProxyAd())
        }
    }

    /**
     * Refresh failures never reach the listener; they are only written as a warning under the
     * ATHANA-AD tag.
     */
    override fun onBannerAutoRefreshFail(e: AdError?) {
        e?.let {
            LoggingService.getInstance().w(
                "ATHANA-AD",
                "Failed to refresh banner. " + it.printStackTrace()
            )
        }
    }
}
