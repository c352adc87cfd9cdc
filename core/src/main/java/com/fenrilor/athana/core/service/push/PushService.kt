package com.fenrilor.athana.core.service.push

import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.LogTag
import java.util.ServiceLoader

/**
 * A service responsible for handling registering push token.
 *
 * This service is responsible for obtaining a push token and
 * executing a callback with the token or potential error.
 *
 * @see PushServiceProvider
 */
class PushService {
    companion object {
        @Volatile
        private var instance: PushService? = null

        /**
         * It is held in the companion, so instances from getInstance() and from the public
         * constructor share it.
         */
        private var provider: PushServiceProvider? = null

        init {
            try {
                // Only the first provider found is used, and this is null when none is registered.
                provider = ServiceLoader.load(
                    PushServiceProvider::class.java,
                    ServiceInitialConfig.classLoader,
                ).firstOrNull()
            } catch (e: Throwable) {
                LoggingService.getInstance().w(LogTag.TAG, "Failed to load PushServiceProvider", e)
                ErrorRecorderService.getInstance().recordError(e)

                provider = null
            }
        }

        /**
         * Returns the shared instance, created under a lock on first use.
         */
        @JvmStatic
        fun getInstance(): PushService {
            instance?.let { return it }
            return synchronized(this) {
                instance ?: PushService().also { instance = it }
            }
        }
    }

    /**
     * Retrieves the current push token.
     *
     * This function calls the platform-specific implementation of [PushServiceProvider.getToken].
     * If the token is successfully retrieved, the [callback] is invoked with the token string
     * and a null error. If retrieval fails, the callback is invoked with a null token
     * and the associated error. If no provider was loaded, nothing happens.
     *
     * @param callback The callback to be executed with the result or error.
     */
    fun getToken(callback: (token: String?, error: Throwable?) -> Unit) {
        // With no provider the callback is never invoked, so callers must not depend on it always
        // firing.
        provider?.getToken(callback)
    }
}
