/*
 * Holds process-wide ad SDK settings in a singleton whose setters are private, so values change
 * only through initialize or initializeForMap. Both entry points overwrite every scalar field on
 * each call and turn missing optional strings into empty strings. The preload map is replaced only
 * when a non-empty map arrives.
 */
package com.fenrilor.athana.ad.topon

import com.fenrilor.athana.core.service.ad.AdType

object TopOnSdkConfiguration {

    @JvmStatic
    var appId: String = ""
        private set
    @JvmStatic
    var sdkKey: String = ""
        private set
    @JvmStatic
    var privacyPolicyUrl: String = ""
        private set
    @JvmStatic
    var termsOfServiceUrl: String = ""
        private set

    @JvmStatic
    var debug: Boolean = false
        private set

    private val preloadAdsMap = HashMap<AdType, String>()

    /**
     * Returns the backing HashMap itself as a read-only Map, so entries replaced by a later
     * initialize call are visible to earlier holders.
     */
    @JvmStatic
    val preloadAds: Map<AdType, String>
        get() = preloadAdsMap

    @JvmStatic
    var autoLoadNext: Boolean = true
        private set

    @JvmStatic
    @JvmOverloads
    fun initialize(
        appId: String, sdkKey: String,
        privacyPolicyUrl: String? = null, termsOfServiceUrl: String? = null,
        debug: Boolean = false, preloadAds: Map<AdType, String>? = null, autoLoadNext: Boolean = true
    ) {
        this.appId = appId
        this.sdkKey = sdkKey
        this.privacyPolicyUrl = privacyPolicyUrl ?: ""
        this.termsOfServiceUrl = termsOfServiceUrl ?: ""
        this.debug = debug
        // A null or empty preloadAds keeps the previous entries, so a later call cannot clear
        // them.
        if (preloadAds?.isNotEmpty() == true) {
            this.preloadAdsMap.clear()
            this.preloadAdsMap.putAll(preloadAds)
        }
        this.autoLoadNext = autoLoadNext
    }

    @JvmStatic
    fun initializeForMap(config: Map<String, Any>) {
        this.appId = config["appId"]?.toString() ?: ""
        this.sdkKey = config["sdkKey"]?.toString() ?: ""
        this.privacyPolicyUrl = config["privacyPolicyUrl"]?.toString() ?: ""
        this.termsOfServiceUrl = config["termsOfServiceUrl"]?.toString() ?: ""
        // An absent or non-Boolean debug value yields false, while autoLoadNext below falls back
        // to true instead.
        this.debug = (config["debug"] is Boolean) && config["debug"] as Boolean
        val preloadAds = config["preloadAds"]
        if (preloadAds is Map<*, *> && preloadAds.isNotEmpty()) {
            this.preloadAdsMap.clear()
            this.preloadAdsMap.putAll(preloadAds as Map<AdType, String>)
        }
        this.autoLoadNext = (config["autoLoadNext"] as? Boolean) ?: true
    }

}
