/*
 * Holds process-wide AppsFlyer settings and the app's conversion and deep-link listeners, set from
 * code through initialize or from a map through initializeForMap. The provider reads sdkKey and
 * manualStart, and the AF wrappers read the listeners.
 */
package com.fenrilor.athana.conversion.appsflyer

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.deeplink.DeepLinkListener

object AppsFlyerSdkConfiguration {
    @JvmStatic
    var sdkKey: String = ""
        private set
    @JvmStatic
    var manualStart: Boolean = false
        private set
    @JvmStatic
    var conversionListener: AppsFlyerConversionListener? = null
        private set
    @JvmStatic
    var deepLinkListener: DeepLinkListener? = null
        private set

    @JvmStatic
    fun initialize(
        sdkKey: String,
        deepLinkListener: DeepLinkListener?,
        conversionListener: AppsFlyerConversionListener?
    ) {
        // This form sets manualStart to false, so init starts the SDK straight away.
        initialize(sdkKey, false, deepLinkListener, conversionListener)
    }

    @JvmStatic
    fun initialize(
        sdkKey: String,
        manualStart: Boolean,
        deepLinkListener: DeepLinkListener?,
        conversionListener: AppsFlyerConversionListener?
    ) {
        this.sdkKey = sdkKey
        this.manualStart = manualStart
        this.deepLinkListener = deepLinkListener
        this.conversionListener = conversionListener
    }

    @JvmStatic
    fun initializeForMap(config: Map<String, Any?>) {
        sdkKey = config["sdkKey"]?.toString() ?: ""
        // Only a real Boolean true enables manual start; a missing key, null or a string such as
        // "true" gives false.
        manualStart = config["manualStart"] as? Boolean == true
        // The map form always clears both app listeners. AF wrappers that have not yet looked up a
        // listener will therefore forward nothing.
        deepLinkListener = null
        conversionListener = null
    }
}
