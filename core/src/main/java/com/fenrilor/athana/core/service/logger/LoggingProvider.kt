package com.fenrilor.athana.core.service.logger

/**
 * Interface method for Logging Provider. The logging provider Modules.
 *
 * Implement this interface to send logs to a service.
 */
interface LoggingProvider {

    /**
     * Initializes the logging provider.
     */
    fun init()

    /**
     * Set or Update user identifier to the analytics.
     *
     * @param userId User Id.
     */
    fun setUserId(userId: String)

    /**
     * Set or Update user opt (custom user id) identifier to the analytics.
     *
     * @param customUserId custom User Id.
     */
    fun setCustomUserId(customUserId: String)

    /**
     * Send debug log to the provider.
     *
     * @param tag The tag for the log.
     * @param message The message to be logged.
     */
    fun d(tag: String, message: String)

    /**
     * Send verbose log to the provider.
     *
     * @param tag The tag for the log.
     * @param message The message to be logged.
     */
    fun v(tag: String, message: String)

    /**
     * Send information log to the provider.
     *
     * @param tag The tag for the log.
     * @param message The message to be logged.
     */
    fun i(tag: String, message: String)

    /**
     * Send warning log to the provider.
     *
     * @param tag The tag for the log.
     * @param message The message to be logged.
     * @param e Optional exception to log.
     */
    fun w(tag: String, message: String, e: Throwable? = null)

    /**
     * Send error log to the provider.
     *
     * @param tag The tag for the log.
     * @param message The message to be logged.
     * @param e Optional exception to log.
     */
    fun e(tag: String, message: String, e: Throwable? = null)
}
