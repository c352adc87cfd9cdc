/*
 * Handles the result of the AppsFlyer SDK start call. It logs the outcome and reports the
 * "appsflyer" component status through SdkEventUtils, with an exception attached on failure.
 */
package com.fenrilor.athana.conversion.appsflyer

import com.appsflyer.attribution.AppsFlyerRequestListener
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.SdkEventUtils

class AFRequestListener : AppsFlyerRequestListener {

    override fun onSuccess() {
        LoggingService.getInstance().i("ATHANA-Conversion", "AppsFlyer SDK Started")

        SdkEventUtils.sendComponentStartStatus("appsflyer")
    }

    override fun onError(code: Int, error: String) {
        // The SDK's code and message are wrapped into an Exception so the same text serves both
        // the warning log and the failure status report.
        val err = Exception("Failed to start. code: $code, error: $error")
        LoggingService.getInstance().w("ATHANA-Conversion", err.message.toString())

        SdkEventUtils.sendComponentStartStatus("appsflyer", err)
    }
}
