/*
 * Converts MAX SDK ads and load errors into ProxyAd records tagged with the mediation name "Max"
 * and the currency "USD". toFormatCode turns a MaxAdFormat into a numeric code, and both
 * converters derive a coarse type from that code.
 */
package com.fenrilor.athana.ad.max.ktx

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.fenrilor.athana.core.service.ad.ProxyAd

internal fun MaxAd.toProxyAd(): ProxyAd {
    val formatCode = format.toFormatCode()

    // Rewarded, interstitial and app-open formats share type 1, banner is 2
    val type = when (formatCode) {
        1 -> 1
        2 -> 2
        4, 5 -> 1
        else -> 0
    }

    return ProxyAd(
        formatCode,
        type,
        "Max",
        networkName,
        adUnitId,
        placement,
        "USD",
        revenue,
        revenuePrecision
    )
}

internal fun MaxError.toErrorProxyAd(adUnitId: String, format: Int): ProxyAd {
    // The network stays empty unless the error carries a waterfall with at least one response, in
    // which case the first response's network name is reported.
    var network = ""
    val waterfallInfo = waterfall
    if (waterfallInfo != null) {
        val firstResponse = waterfallInfo.networkResponses.firstOrNull()
        if (firstResponse != null) {
            network = firstResponse.mediatedNetwork.name
        }
    }
    // This mapping repeats the one in toProxyAd and has to stay in step with it.
    val type = when (format) {
        1 -> 1
        2 -> 2
        4, 5 -> 1
        else -> 0
    }

    // A failed load reports zero revenue, with no placement and no precision.
    return ProxyAd(
        format,
        type,
        "Max",
        network,
        adUnitId,
        null,
        "USD",
        0.0,
        null
    )
}

internal fun MaxAdFormat.toFormatCode(): Int {
    // Any format not listed here maps to 0.
    return when(this) {
        MaxAdFormat.REWARDED -> 1
        MaxAdFormat.BANNER -> 2
        MaxAdFormat.NATIVE -> 3
        MaxAdFormat.INTERSTITIAL -> 4
        MaxAdFormat.APP_OPEN -> 5
        MaxAdFormat.MREC -> 6
        else -> 0
    }
}
