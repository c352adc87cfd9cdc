/*
 * Implements every AdServiceListener callback by appending to three parallel lists. Each callback
 * adds one entry to events, ads and errors, so their indexes line up.
 */
package com.fenrilor.athana.ad.topon

import com.fenrilor.athana.core.service.ad.AdError
import com.fenrilor.athana.core.service.ad.AdServiceListener
import com.fenrilor.athana.core.service.ad.ProxyAd

/** Records each callback as "event adUnitId", with its ad and error. */
class RecordingListener : AdServiceListener {
    val events = mutableListOf<String>()
    val ads = mutableListOf<ProxyAd>()
    /**
     * Holds null where a callback has no error; tests clear only events, so ads and errors keep
     * growing across steps.
     */
    val errors = mutableListOf<AdError?>()

    private fun record(event: String, ad: ProxyAd, error: AdError? = null) {
        events += "$event ${ad.adUnitId}"
        ads += ad
        errors += error
    }

    override fun onLoaded(ad: ProxyAd) = record("loaded", ad)
    override fun onLoadFailed(ad: ProxyAd, error: AdError?) = record("loadFailed", ad, error)
    override fun onDisplayed(ad: ProxyAd) = record("displayed", ad)
    override fun onDisplayFailed(ad: ProxyAd, error: AdError?) = record("displayFailed", ad, error)
    override fun onRewarded(ad: ProxyAd) = record("rewarded", ad)
    override fun onClick(ad: ProxyAd) = record("click", ad)
    override fun onClosed(ad: ProxyAd) = record("closed", ad)
}
