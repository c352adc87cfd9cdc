/*
 * Passes each deep-link result to the app's DeepLinkListener from AppsFlyerSdkConfiguration,
 * looked up lazily on first use. Results are ignored when no listener is configured.
 */
package com.fenrilor.athana.conversion.appsflyer

import com.appsflyer.deeplink.DeepLinkListener
import com.appsflyer.deeplink.DeepLinkResult

class AFDeepLinkListener : DeepLinkListener {

    companion object {
        fun getSdkDeepLinkListener(): DeepLinkListener? {
            return AppsFlyerSdkConfiguration.deepLinkListener
        }
    }

    private val listenerHolder = lazy { getSdkDeepLinkListener() }

    override fun onDeepLinking(result: DeepLinkResult) {
        listenerHolder.value?.onDeepLinking(result)
    }
}
