/*
 * Forwards analytics calls to every EventServiceProvider that ServiceLoader finds through the
 * configured class loader. Providers load once, when the companion is first used. initialize then
 * gives each provider the app id, and the instance methods send identity and event data to the
 * same shared list.
 */
package com.fenrilor.athana.core.service.event

import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.LogTag
import java.util.ServiceLoader

class EventService private constructor() {

    companion object {

        private var initialized = false
        
        @JvmStatic
        fun initialize(appId: Long) {
            // Only the first call does any work. The flag is set before the loop, so a provider
            // whose init threw is not retried later.
            if (initialized) return
            initialized = true
            providers.forEach {
                // Errors are caught per provider, so one failing provider does not stop the rest
                // from being initialized.
                try {
                    it.init(appId)
                } catch (e: Exception) {
                    LoggingService.getInstance().e(LogTag.TAG, "Failed to init EventServiceProvider($it)", e)
                    ErrorRecorderService.getInstance().recordError(e)
                }
            }
        }

        @Volatile
        private var instance: EventService? = null

        @JvmStatic
        fun getInstance(): EventService {
            // Double-checked locking on the volatile field yields one shared instance.
            return instance ?: synchronized(this) {
                instance ?: EventService().also { instance = it }
            }
        }

        private val providers = ArrayList<EventServiceProvider>()

        init {
            // If loading fails, the error is logged and recorded rather than thrown.
            try {
                providers.addAll(ServiceLoader.load(
                    EventServiceProvider::class.java,
                    ServiceInitialConfig.classLoader
                ))
            } catch (e: Throwable) {
                LoggingService.getInstance().w(LogTag.TAG, "Failed to load EventServiceProvider", e)
                ErrorRecorderService.getInstance().recordError(e)
            }
        }
    }

    /**
     * Nothing here checks initialized, and provider exceptions are not caught, so one would end
     * the loop and reach the caller.
     */
    fun setDeviceId(deviceId: String) {
        providers.forEach { it.setDeviceId(deviceId) }
    }

    fun setCustomUserId(userId: Long) {
        providers.forEach { it.setCustomUserId(userId) }
    }

    fun setUserId(userId: Long) {
        providers.forEach { it.setUserId(userId) }
    }

    fun setUserProperty(key: String, value: String?) {
        providers.forEach { it.setUserProperty(key, value) }
    }

    fun logEvent(event: GamesEvent) {
        providers.forEach { it.logEvent(event) }
    }
}
