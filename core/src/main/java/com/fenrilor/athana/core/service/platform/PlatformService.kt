package com.fenrilor.athana.core.service.platform

import com.fenrilor.athana.core.data.remote.api.PlatformApi
import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.LogTag
import java.util.ServiceLoader

/**
 * Service that provides access to the first [PlatformApi] implementation
 * found through [ServiceLoader].
 */
class PlatformService private constructor() {

    companion object {
        @Volatile
        private var instance: PlatformService? = null

        private var provider: PlatformApi? = null

        init {
            try {
                // Only the first implementation found is used. Any others are ignored, and with
                // none this stays null.
                provider = ServiceLoader.load(
                    PlatformApi::class.java,
                    ServiceInitialConfig.classLoader,
                ).firstOrNull()
            } catch (e: Throwable) {
                // Reporting here also triggers LoggingService's own provider loading if that has
                // not already run.
                LoggingService.getInstance().w(LogTag.TAG, "Failed to load PlatformApi", e)
                ErrorRecorderService.getInstance().recordError(e)

                // It is left null so client() reports that no implementation is available.
                provider = null
            }
        }

        /**
         * Gets the singleton instance of [PlatformService].
         *
         * @return The shared [PlatformService] instance.
         */
        @JvmStatic
        fun getInstance(): PlatformService {
            // This path skips the lock. The volatile instance is checked again inside the lock, so
            // only one instance is ever created.
            instance?.let { return it }

            return synchronized(this) {
                instance ?: PlatformService().also { instance = it }
            }
        }
    }

    /**
     * Returns the loaded [PlatformApi] implementation.
     *
     * @return The [PlatformApi], or null if none could be loaded.
     */
    fun client(): PlatformApi? = provider
}
