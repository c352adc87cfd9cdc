/*
 * Forwards conversion-tracking calls to every ConversionServiceProvider that ServiceLoader finds
 * when the companion is first loaded. The provider list is kept in the companion, so initialize
 * and the single object from getInstance share it. initialize gives each provider its own config
 * section. start and the id setters forward to all providers in list order, and getServiceInfo
 * merges their reports into one map. initialize and start log and record each provider's exception
 * and carry on, while the id setters do not catch.
 */
package com.fenrilor.athana.core.service.conversion

import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.LogTag
import java.util.ServiceLoader

class ConversionService private constructor() {

    fun start() {
        for (p in providers) {
            try {
                p.start()
            } catch (e: Exception) {
                LoggingService.getInstance().e(LogTag.TAG, "Failed to start ConversionServiceProvider($p)", e)
                ErrorRecorderService.getInstance().recordError(e)
            }
        }
    }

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
     * @param userId 自定用戶識別 ID
     */
    fun setCustomUserId(userId: String) {
        for (p in providers) {
            p.setCustomUserId(userId)
        }
    }

    fun getServiceInfo(): Map<String, Any?>? {
        var landingId: Any? = null
        var clickId: Any? = null
        val servicesMap = HashMap<String, Any?>()
        for (p in providers) {
            val providerName = p.providerName()
            for ((key, value) in p.getServiceInfo()) {
                // Only firebase's id is renamed, to app_instance_id, and stored as a string. The
                // name match is exact, with no lowercasing. Any other entry goes under
                // providerName_key, so provider p1 reporting id becomes p1_id.
                if(key == "id" && providerName == "firebase"){
                    servicesMap["app_instance_id"] = value.toString()
                }else{
                    servicesMap["${providerName}_$key"] = value
                }

                // The deep-link keys are matched on the unprefixed key from any provider. If
                // several providers report one, the last provider wins. A non-numeric sub2 value
                // gives no landing id.
                if (key == "deep_link_sub2") {
                    landingId = value.toString().toLongOrNull()
                }
                if (key == "deep_link_sub4") {
                    clickId = value.toString()
                }
            }
        }

        // These are added after the loop. For example, p1 reporting deep_link_sub2 = "1234" keeps
        // p1_deep_link_sub2 = "1234" and also gives ch_id = 1234 as a Long.
        if (landingId != null) {
            servicesMap["ch_id"] = landingId
        }
        if (clickId != null) {
            servicesMap["click_id"] = clickId
        }

        return servicesMap
    }

    companion object {
        @Volatile
        private var instance: ConversionService? = null

        private val providers = mutableListOf<ConversionServiceProvider>()

        /**
         * This is set before any provider is initialised, so a second call returns at once even if
         * providers failed the first time.
         */
        private var initialized = false

        /**
         * A loading failure is caught as Throwable, so the companion still loads and the service
         * works with whatever the list holds.
         */
        init {
            try {
                providers.addAll(ServiceLoader.load(
                    ConversionServiceProvider::class.java,
                    ServiceInitialConfig.classLoader
                ))
            } catch (e: Throwable) {
                LoggingService.getInstance().w(LogTag.TAG, "Failed to load ConversionServiceProvider", e)
                ErrorRecorderService.getInstance().recordError(e)
            }
        }

        /**
         * 初始化事件服務
         *
         * @param config 事件服務初始化設定
         */
        @JvmStatic
        @JvmOverloads
        fun initialize(config: Map<String, Map<String, Any?>>? = null) {
            if (initialized) return

            initialized = true

            for (provider in providers) {
                try {
                    // Sections are looked up by lowercased provider name, so Firebase reads
                    // "firebase". A null config or a missing section passes null to init.
                    val providerConfig = config?.get(provider.providerName().lowercase())
                    provider.init(providerConfig)
                } catch (e: Exception) {
                    LoggingService.getInstance().e(LogTag.TAG, "Failed to init ConversionServiceProvider($provider)", e)
                    ErrorRecorderService.getInstance().recordError(e)
                }
            }
        }

        /** 獲取 [ConversionService] 實例 */
        @JvmStatic
        fun getInstance(): ConversionService = instance ?: synchronized(this) {
            // The second check, made inside the lock, stops two racing callers from each creating
            // an instance.
            instance ?: ConversionService().also { instance = it }
        }
    }
}
