package com.fenrilor.athana.core.service.logger

import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.utils.LogTag
import com.fenrilor.athana.core.utils.LogUtils
import java.io.IOException
import java.util.ServiceLoader

/**
 * Service to manage logging across the application using multiple providers.
 */
class LoggingService private constructor() {
    /**
     * Set an User ID to its for analytic, logging, and etc
     *
     * @param userId The User ID.
     */
    fun setUserId(userId: String) {
        // Each call fans out to every provider in load order, and with no providers it does
        // nothing. Nothing here catches, so a provider that throws stops the remaining ones and
        // reaches the caller.
        providers.forEach { it.setUserId(userId) }
    }

    /**
     * Set an CustomUser ID to the analytic, logging, etc
     *
     * @param customUserId The Custom User ID
     */
    fun setCustomUserId(customUserId: String) {
        providers.forEach { it.setCustomUserId(customUserId) }
    }

    /**
     * Logs a debug message.
     *
     * @param tag The tag for the log.
     * @param message The message to log.
     */
    fun d(tag: String, message: String) {
        providers.forEach { it.d(tag, message) }
    }

    /**
     * Logs a verbose message.
     *
     * @param tag The tag for the log.
     * @param message The message to log.
     */
    fun v(tag: String, message: String) {
        providers.forEach { it.v(tag, message) }
    }

    /**
     * Logs an information message.
     *
     * @param tag The tag for the log.
     * @param message The message to log.
     */
    fun i(tag: String, message: String) {
        providers.forEach { it.i(tag, message) }
    }

    /**
     * Logs a warning message.
     *
     * @param tag The tag for the log.
     * @param message The message to log.
     * @param e Optional exception to log.
     */
    @JvmOverloads
    fun w(tag: String, message: String, e: Throwable? = null) {
        providers.forEach { it.w(tag, message, e) }
    }

    /**
     * Logs an error message.
     *
     * @param tag The tag for the log.
     * @param message The message to log.
     * @param e Optional exception to log.
     */
    @JvmOverloads
    fun e(tag: String, message: String, e: Throwable? = null) {
        providers.forEach { it.e(tag, message, e) }
    }

    companion object {
        @Volatile
        private var instance: LoggingService? = null

        /**
         * The list lives in the companion, so it is filled once when the class is first used and
         * is shared by every instance.
         */
        private val providers = ArrayList<LoggingProvider>()
        private var initialized: Boolean = false

        init {
            try {
                // ServiceLoader creates providers while this iterates, and those added before a
                // failure stay in the list.
                providers.addAll(ServiceLoader.load(
                    LoggingProvider::class.java,
                    ServiceInitialConfig.classLoader,
                ))
            } catch (e: Throwable) {
                // No provider can be relied on at this point, so the failure goes straight to the
                // log file instead of through this service.
                try {
                    LogUtils.writeToFile(LogTag.TAG, LogUtils.LEVEL_ERROR, "Failed to load LoggingProvider", e)
                } catch (e: IOException) {
                    // Writing the failure to the log file is best effort.
                }
            }
        }

        /**
         * Initializes logging providers.
         */
        @JvmStatic
        fun initialize() {
            if (initialized) return

            // The flag is set before the loop, so a provider whose init throws is not retried, and
            // a nested call from a provider's init returns at once.
            initialized = true

            providers.forEach {
                try {
                    // Each init is guarded separately so one failing provider does not stop the
                    // rest.
                    it.init()
                } catch (e: Exception) {
                    try {
                        LogUtils.writeToFile(LogTag.TAG, LogUtils.LEVEL_ERROR, "Failed to init LoggingProvider($it)", e)
                    } catch (e: IOException) {
                        // Writing the failure to the log file is best effort.
                    }
                }
            }
        }

        /**
         * Gets the singleton instance of LoggingService.
         *
         * @return The LoggingService instance.
         */
        @JvmStatic
        fun getInstance(): LoggingService {
            instance?.let { return it }

            return synchronized(this) {
                instance ?: LoggingService().also { instance = it }
            }
        }
    }
}
