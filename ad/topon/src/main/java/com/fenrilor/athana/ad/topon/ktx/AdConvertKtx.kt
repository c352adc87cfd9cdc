/*
 * Converts TopOn's ATAdInfo into the SDK-neutral ProxyAd: the format string maps to a numeric type
 * code, and toAdCategory turns that code into a category.
 */
package com.fenrilor.athana.ad.topon.ktx

import com.anythink.core.api.ATAdInfo
import com.fenrilor.athana.core.service.ad.ProxyAd

/**
 *
 * 广告信息转换
 *
 */


fun ATAdInfo.toProxyAd(): ProxyAd {
    // Ad format name to ad type code
    val type = when (format.lowercase()) {
        "rewardedvideo" -> 1
        "banner" -> 2
        "native" -> 3
        "interstitial" -> 4
        "splash" -> 5
        else -> 0
    }
    // The format match ignores case, so "Splash" gives type 5 and category 1, and an unknown
    // format gives type 0 and category 0.
    return ProxyAd(
        type = type,
        classify = type.toAdCategory(),
        platform = "TopOn",
        source = networkName,
        adUnitId = placementId,
        placement = scenarioId,
        currency = currency,
        revenue = publisherRevenue,
        revenuePrecision = ecpmPrecision,
    )
}


// Rewarded, interstitial and splash share category 1, banner is 2, the rest 0
fun Int.toAdCategory(): Int {
    return when (this) {
        1, 4, 5 -> 1
        2 -> 2
        else -> 0
    }
}
