/*
 * Forwards error reports, user ids and custom keys to every ErrorRecorderServiceProvider that
 * ServiceLoader finds when the companion is first loaded. The provider list sits in the companion
 * and is shared by initialize and the single getInstance object. A load failure goes only to
 * LoggingService. A provider init failure is written straight to the log file through LogUtils and
 * never passed to recordError.
 */
package com.fenrilor.athana.core.service.errorRecord

import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.LogTag
import com.fenrilor.athana.core.utils.LogUtils
import java.io.IOException
import java.util.ServiceLoader

class ErrorRecorderService private constructor() {

    /**
     * 設定技術上使用者識別 ID，用於鎖定用戶資料來源
     *
     * @param userId 技術上使用者識別 ID
     */
    fun setUserId(userId: String) {
        for (p in providers) {
            p.setUserId(userId)
        }
    }

    /**
     * 設定業務上用戶識別 ID
     *
     * @param customUserId 自定用戶識別 ID
     */
    fun setCustomUserId(customUserId: String) {
        for (p in providers) {
            p.setCustomUserId(customUserId)
        }
    }

    /**
     * 設定自定義鍵值
     *
     * @param key 鍵
     * @param value 值
     */
    fun setCustomKey(key: String, value: String) {
        for (p in providers) {
            p.setCustomKey(key, value)
        }
    }

    /**
     * 記錄異常
     *
     * @param throwable 異常
     */
    fun recordError(throwable: Throwable) {
        // This goes through the two-argument form, so providers get recordError(throwable, null)
        // and their one-argument recordError is never called from here.
        recordError(throwable, null)
    }

    /**
     * 記錄異常
     *
     * @param throwable 異常
     * @param extra 額外資訊
     */
    fun recordError(throwable: Throwable, extra: Map<String, String>?) {
        // There is no per-provider try here, so an exception from one provider stops the remaining
        // providers from recording.
        for (p in providers) {
            p.recordError(throwable, extra)
        }
    }

    companion object {
        @Volatile
        private var instance: ErrorRecorderService? = null

        private val providers = mutableListOf<ErrorRecorderServiceProvider>()

        private var initialized = false

        init {
            try {
                providers.addAll(ServiceLoader.load(
                    ErrorRecorderServiceProvider::class.java,
                    ServiceInitialConfig.classLoader
                ))
            } catch (e: Throwable) {
                LoggingService.getInstance().w(LogTag.TAG, "Failed to load ErrorRecorderServiceProvider", e)
            }
        }

        /** 初始化異常報告服務 */
        @JvmStatic
        fun initialize() {
            // The flag is not reset on failure, so a provider whose init throws is not retried by
            // later calls.
            if(initialized) return

            initialized = true

            for (provider in providers) {
                try {
                    provider.init()
                } catch (e: Exception) {
                    // Only an IOException from the file write is swallowed; any other exception
                    // leaves initialize and skips the remaining providers.
                    try {
                        LogUtils.writeToFile(LogTag.TAG, LogUtils.LEVEL_ERROR, "Failed to init ErrorRecorderServiceProvider($provider)", e)
                    } catch (e1: IOException) {
                        // writing the log file failed; nothing else to report to
                    }
                }
            }
        }

        /** 獲取 [ErrorRecorderService] 實例 */
        @JvmStatic
        fun getInstance(): ErrorRecorderService = instance ?: synchronized(this) {
            instance ?: ErrorRecorderService().also { instance = it }
        }
    }
}
