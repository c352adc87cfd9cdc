/*
 * Sends log lines and user identity to Firebase Crashlytics, which is fetched only when first
 * needed. Each level method passes a level label to log, which builds one text line and adds it to
 * the Crashlytics log.
 */
package com.fenrilor.athana.logging.firebase

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.fenrilor.athana.core.service.logger.LoggingProvider

/**
 * Firebase Crashlytics 기반 로그 기록 Provider
 *
 */
class FirebaseCrashlyticsLoggingProvider : LoggingProvider {

    /**
     * Deferred so that FirebaseCrashlytics.getInstance() runs on first use rather than when the
     * provider is constructed.
     */
    private val crashlytics: Lazy<FirebaseCrashlytics> = lazy {
        getCrashlytics()
    }

    override fun init() {
    }

    override fun setUserId(userId: String) {
        crashlytics.value.setUserId(userId)
    }

    override fun setCustomUserId(customUserId: String) {
        // Kept as a custom key, separate from the user id set by setUserId.
        crashlytics.value.setCustomKey("custom_user_id", customUserId)
    }

    override fun d(tag: String, message: String) {
        log("DEBUG", tag, message)
    }

    override fun v(tag: String, message: String) {
        log("VERBOSE", tag, message)
    }

    override fun i(tag: String, message: String) {
        log("INFO", tag, message)
    }

    override fun w(tag: String, message: String, e: Throwable?) {
        log("WARN", tag, message)
    }

    override fun e(tag: String, message: String, e: Throwable?) {
        log("ERROR", tag, message)
    }

    fun log(level: String, tag: String, message: String) {
        // For example, log("INFO", "Net", "ok") records "INFO - [Net] ok".
        crashlytics.value.log("$level - [$tag] $message")
    }

    companion object {
        private fun getCrashlytics(): FirebaseCrashlytics {
            return FirebaseCrashlytics.getInstance()
        }
    }
}
