/*
 * Connects Meta's SDK to the conversion service framework under the name "meta". init turns on SDK
 * debug mode and app-event logging when the shared debug flag is set. start enables auto-init,
 * then asks Meta for deferred app-link data and stores its target URI under "deeplink" in the map
 * that getServiceInfo returns. That map fills asynchronously, so callers may find it empty until
 * the callback runs.
 */
package com.fenrilor.athana.conversion.meta

import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.facebook.applinks.AppLinkData
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.conversion.ConversionServiceProvider
import com.fenrilor.athana.core.service.logger.LoggingService

/**
 * Meta Conversion ServiceProvider
 *
 * @constructor Create empty Meta conversion service provider
 */
class MetaConversionServiceProvider : ConversionServiceProvider {
    override fun providerName(): String {
        return "meta"
    }

    private val serviceInfoMap: HashMap<String, String> = hashMapOf()

    override fun getServiceInfo(): Map<String, Any> = serviceInfoMap

    companion object {
        const val TAG = "ATHANA-Conversion"
    }

    override fun init(config: Map<String, Any?>?) {

        if (ServiceInitialConfig.debug) {
            FacebookSdk.setIsDebugEnabled(true)
            // APP_EVENTS logging is added only when it is not already enabled.
            if (!FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.APP_EVENTS)) FacebookSdk.addLoggingBehavior(
                LoggingBehavior.APP_EVENTS
            )
        }
    }

    override fun start() {
        FacebookSdk.setAutoInitEnabled(true)
        // Without an app context, start logs a warning and skips the fetch, but auto-init has
        // already been enabled.
        val appContext = AppUtils.appContext()
            ?: return LoggingService.getInstance().w(TAG, "Not initial SDK")

        // Store the deferred deep link target, if Meta reports one
        AppLinkData.fetchDeferredAppLinkData(appContext, object : AppLinkData.CompletionHandler {
            override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                val deeplink = appLinkData?.targetUri?.toString()
                // If the link data or its target is null, any earlier entry is left unchanged.
                if (deeplink != null) {
                    serviceInfoMap["deeplink"] = deeplink
                }
            }
        })
    }

    override fun setUserId(userId: String) {
    }

    override fun setCustomUserId(customUserId: String) {
    }
}
