/*
 * Process-wide holder for MAX SDK settings, written only through initialize or initializeForMap
 * and read through getters that Java sees as static members. Each call overwrites every scalar
 * setting. preloadAds is replaced only when a non-empty map is supplied; otherwise its earlier
 * entries stay.
 */
package com.fenrilor.athana.ad.max

import com.fenrilor.athana.core.service.ad.AdType

object MaxSdkConfiguration {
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
    /**
     * Exposed as a mutable map, so callers can also edit entries directly.
     */
    @JvmStatic
    val preloadAds: MutableMap<AdType, String> = HashMap()

    /// 是否自动加载下一个，默认 true。
    @JvmStatic
    var autoLoadNext: Boolean = true
        private set

    @JvmStatic
    @JvmOverloads
    fun initialize(
        sdkKey: String,
        privacyPolicyUrl: String? = null,
        termsOfServiceUrl: String? = null,
        debug: Boolean = false,
        preloadAds: Map<AdType, String>? = null,
        autoLoadNext: Boolean = true
    ) {
        this.sdkKey = sdkKey
        // Null URLs are stored as empty strings.
        this.privacyPolicyUrl = privacyPolicyUrl ?: ""
        this.termsOfServiceUrl = termsOfServiceUrl ?: ""
        this.debug = debug
        preloadAds?.takeIf { it.isNotEmpty() }?.let {
            this.preloadAds.clear()
            this.preloadAds.putAll(it)
        }
        this.autoLoadNext = autoLoadNext
    }

    @JvmStatic
    fun initializeForMap(config: Map<String, Any?>) {
        this.sdkKey = config["sdkKey"]?.toString() ?: ""
        this.privacyPolicyUrl = config["privacyPolicyUrl"]?.toString() ?: ""
        this.termsOfServiceUrl = config["termsOfServiceUrl"]?.toString() ?: ""
        // Only an actual Boolean true enables debug, so the string "true" leaves it false.
        this.debug = (config["debug"] as? Boolean) == true
        val preloadAds = config["preloadAds"] as? Map<AdType, String>
        if (preloadAds != null && preloadAds.isNotEmpty()) {
            this.preloadAds.clear()
            this.preloadAds.putAll(preloadAds)
        }
        // Missing or non-Boolean values default to true.
        this.autoLoadNext = (config["autoLoadNext"] as? Boolean) ?: true
    }
}
