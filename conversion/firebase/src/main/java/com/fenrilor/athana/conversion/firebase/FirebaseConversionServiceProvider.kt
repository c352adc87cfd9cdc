/*
 * Adapts Firebase Analytics to the conversion provider interface: init gets the analytics instance
 * and starts an asynchronous fetch of the app instance id, which getServiceInfo later reports
 * under "id". Call init before setUserId or setCustomUserId, which use the lateinit analytics
 * field.
 */
package com.fenrilor.athana.conversion.firebase

import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.fenrilor.athana.core.service.conversion.ConversionServiceProvider
import com.fenrilor.athana.core.service.logger.LoggingService

class FirebaseConversionServiceProvider : ConversionServiceProvider {

    private var appInstanceId: String? = null
    private var initialized = false
    private lateinit var analytics: FirebaseAnalytics

    override fun providerName(): String = "firebase"

    override fun init(config: Map<String, Any?>?) {
        // Repeated init calls return here, so only one completion listener is registered.
        if (initialized) return
        initialized = true
        analytics = Firebase.analytics
        analytics.appInstanceId.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // The id arrives asynchronously, so getServiceInfo returns an empty map until this
                // runs.
                appInstanceId = task.result
            } else {
                LoggingService.getInstance().w("ATHANA-Conversion", "Failed to get AppInstanceId")
            }
        }
    }

    override fun start() {}

    override fun setUserId(userId: String) {
        analytics.setUserId(userId)
    }

    override fun setCustomUserId(customUserId: String) {
        analytics.setUserProperty("custom_user_id", customUserId)
    }

    override fun getServiceInfo(): Map<String, Any> {
        val info = HashMap<String, String>()
        // On failure appInstanceId stays null and "id" is omitted.
        appInstanceId?.let { info["id"] = it }
        return info
    }


}
