/*
 * Forwards every AppsFlyer conversion callback to the app's conversion listener held in
 * AppsFlyerSdkConfiguration. The provider calls this wrapper after recording the data, and if no
 * app listener is configured the callbacks are dropped.
 */
package com.fenrilor.athana.conversion.appsflyer

import com.appsflyer.AppsFlyerConversionListener

class AFConversionListener : AppsFlyerConversionListener {

    companion object {
        fun getSdkConversionListener(): AppsFlyerConversionListener? {
            return AppsFlyerSdkConfiguration.conversionListener
        }
    }

    /**
     * The configured listener is looked up on the first callback and then cached. A listener set
     * in the configuration after that is not seen, and a null result stays null.
     */
    private val listenerHolder = lazy { getSdkConversionListener() }

    override fun onConversionDataSuccess(data: Map<String, Any>?) {
        listenerHolder.value?.onConversionDataSuccess(data)
    }

    override fun onConversionDataFail(error: String?) {
        listenerHolder.value?.onConversionDataFail(error)
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
        listenerHolder.value?.onAppOpenAttribution(attributionData)
    }

    override fun onAttributionFailure(error: String?) {
        listenerHolder.value?.onAttributionFailure(error)
    }
}
