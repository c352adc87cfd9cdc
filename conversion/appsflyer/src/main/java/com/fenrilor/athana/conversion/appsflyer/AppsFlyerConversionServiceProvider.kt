/*
 * Connects the AppsFlyer SDK to the conversion service interface. init reads the configuration,
 * initializes the SDK with an inline conversion listener, subscribes to deep links and starts the
 * SDK unless manual start is set; in that case start launches it later from the launcher activity.
 * Conversion data and found deep-link click events are merged into one attributionData map, which
 * getServiceInfo returns with the AppsFlyer UID under "id". Callbacks are forwarded to lazily
 * created AF listener wrappers, and the started flag stops start from launching the SDK a second
 * time.
 */
package com.fenrilor.athana.conversion.appsflyer

import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.deeplink.DeepLinkResult
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.conversion.ConversionServiceProvider
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.JsonUtils

class AppsFlyerConversionServiceProvider : ConversionServiceProvider {

    companion object {
        fun createRequestListener(): AFRequestListener {
            return AFRequestListener()
        }

        fun createConversionListener(): AFConversionListener {
            return AFConversionListener()
        }

        fun createDeepLinkListener(): AFDeepLinkListener {
            return AFDeepLinkListener()
        }

        fun createAppsFlyerLib(): AppsFlyerLib {
            return AppsFlyerLib.getInstance()
        }

        /**
         * The click event is converted to a JSON string and parsed back into a map. Its keys
         * overwrite any conversion-data entries with the same names.
         */
        private fun onDeepLinkResult(
            provider: AppsFlyerConversionServiceProvider,
            result: DeepLinkResult
        ) {
            if (result.status == DeepLinkResult.Status.FOUND) {
                // 解析 deepLink.clickEvent 到 attributionData
                val clickEvent = JsonUtils.gson.fromJson<Map<String, Any>>(
                    result.deepLink.clickEvent.toString(),
                    JsonUtils.anyMapType
                )
                provider.attributionData.putAll(clickEvent)
            }

            // The app listener receives every result, whatever its status, after a found click
            // event has been merged.
            provider.deepLinkListener.value.onDeepLinking(result)
        }
    }

    override fun providerName(): String {
        return "appsflyer"
    }

    /**
     * Set to true only once the SDK start call has been issued, either by init or by start.
     */
    private var started: Boolean = false
    private val requestListener = lazy { createRequestListener() }
    private val conversionListener = lazy { createConversionListener() }
    private val deepLinkListener = lazy { createDeepLinkListener() }

    /**
     * Shared by the conversion callback, the deep-link handler and getServiceInfo, so later
     * callbacks keep adding to the map that getServiceInfo has already returned.
     */
    private val attributionData = HashMap<String, Any>()

    override fun init(config: Map<String, Any?>?) {
        if (config != null) {
            // A null config keeps whatever AppsFlyerSdkConfiguration already holds, for example
            // values set earlier through initialize.
            AppsFlyerSdkConfiguration.initializeForMap(config)
        }

        val debug = ServiceInitialConfig.debug
        val sdkKey = AppsFlyerSdkConfiguration.sdkKey
        val manualStart = AppsFlyerSdkConfiguration.manualStart

        val context = AppUtils.appContext()
        // Without an application context nothing is initialized or started, and started stays
        // false.
        if (context == null) {
            LoggingService.getInstance().w("ATHANA-Conversion", "Not initial SDK")
            return
        }

        getAppsFlyerLib().setDebugLog(debug)

        getAppsFlyerLib().init(sdkKey, object : AppsFlyerConversionListener {
            override fun onConversionDataSuccess(data: Map<String, Any>?) {
                if (data != null) {
                    // Conversion data is merged before the app listener is called, so the listener
                    // already sees it reflected in getServiceInfo.
                    attributionData.putAll(data)
                }
                conversionListener.value.onConversionDataSuccess(data)

            }

            override fun onConversionDataFail(error: String?) {
                conversionListener.value.onConversionDataFail(error)
            }

            // The parameter shadows the attributionData field, so app-open attribution is
            // forwarded but not merged into the map.
            override fun onAppOpenAttribution(attributionData: MutableMap<String, String>?) {
                conversionListener.value.onAppOpenAttribution(attributionData)
            }

            override fun onAttributionFailure(error: String?) {
                conversionListener.value.onAttributionFailure(error)
                ErrorRecorderService.getInstance()
                    .recordError(Exception("AppsFlyer AttributionFailure ($error)"))
            }
        }, context)

        // With this flag set, the SDK holds back its launch reporting until a customer user id is
        // given through setCustomerIdAndLogSession.
        getAppsFlyerLib().waitForCustomerUserId(true)

        // 初始化 DeepLink Listener
        getAppsFlyerLib().subscribeForDeepLink { result -> onDeepLinkResult(this, result) }

        // With auto start the SDK starts with the application context; manual start defers this to
        // start().
        if (!manualStart) {
            getAppsFlyerLib().start(context, sdkKey, requestListener.value)
            started = true
        }
    }

    override fun start() {
        if (started) return

        val sdkKey = AppsFlyerSdkConfiguration.sdkKey
        val manualStart = AppsFlyerSdkConfiguration.manualStart

        if (manualStart) {
            // If no launcher activity is available, started stays false so a later start call can
            // try again.
            val activity = AppUtils.getLauncherActivity()
            if (activity != null) {
                LoggingService.getInstance().d("ATHANA-Conversion", "AppsFlyer SDK Starting")
                getAppsFlyerLib().start(activity, sdkKey, requestListener.value)
                started = true
            }
        }
    }

    override fun setUserId(userId: String) {
        val context = AppUtils.appContext()
        // Without a context the id is only stored on the SDK. With one, setCustomerIdAndLogSession
        // also logs a session, which releases the wait turned on in init.
        if (context == null) {
            getAppsFlyerLib().setCustomerUserId(userId)
        } else {
            getAppsFlyerLib().setCustomerIdAndLogSession(userId, context)
        }
    }

    override fun setCustomUserId(customUserId: String) {
        // 此服務提供者不處理此設定
    }

    override fun getServiceInfo(): Map<String, Any> {
        val context = AppUtils.appContext()
        if (context == null) {
            LoggingService.getInstance().w("ATHANA-Conversion", "Not initial SDK")
            return emptyMap()
        }

        val id = getAppsFlyerLib().getAppsFlyerUID(context)
        if (id == null) {
            LoggingService.getInstance().w("ATHANA-Conversion", "Failed to get AF_Id")
            return emptyMap()
        }
        // The provider's own mutable map is returned, not a copy, and the "id" entry stays in it.
        attributionData["id"] = id
        return attributionData
    }

    /**
     * AppsFlyerLib is resolved once on first use and reused by every getAppsFlyerLib call.
     */
    private val appsFlyerLib = lazy { createAppsFlyerLib() }

    private fun getAppsFlyerLib(): AppsFlyerLib {
        return appsFlyerLib.value
    }
}
