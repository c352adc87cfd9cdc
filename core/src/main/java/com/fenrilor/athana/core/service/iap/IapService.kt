/*
 * Fronts in-app billing through one IapServiceProvider, found by ServiceLoader with
 * ServiceInitialConfig.classLoader. The provider lives in the companion object, so it is resolved
 * once, when the companion is first initialized, and every IapService shares it. Each method
 * forwards to it. When no provider was found, the request methods report
 * SDKNotInitializationException through their listener, isAvailable returns false, and
 * listenPurchaseUpdate and destroy do nothing.
 */
package com.fenrilor.athana.core.service.iap

import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.exception.SDKNotInitializationException
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.LogTag
import java.util.ServiceLoader

/**
 * 인앱 결제 서비스 클래스.
 */
class IapService private constructor() {

    companion object {
        /**
         * Only the first provider found is used. Any error while loading is logged as a warning
         * and recorded, and it leaves the provider null instead of failing class initialization.
         */
        private val provider: IapServiceProvider? =
            try {
                ServiceLoader.load(
                    IapServiceProvider::class.java,
                    ServiceInitialConfig.classLoader
                ).firstOrNull()
            } catch (e: Throwable) {
                LoggingService.getInstance().w(LogTag.TAG, "Failed to load IapServiceProvider", e)
                ErrorRecorderService.getInstance().recordError(e)
                null
            }

        @Volatile
        private var instance: IapService? = null

        /**
         * IapService 인스턴스를 가져옵니다. (Singleton)
         *
         * @return IapService 인스턴스.
         */
        @JvmStatic
        fun getInstance(): IapService {
            // Double-checked locking: the volatile read skips the lock once an instance is set,
            // and the second check inside the lock stops two threads from each creating an
            // instance.
            return instance ?: synchronized(this) {
                instance ?: IapService().also { instance = it }
            }
        }

    }

    fun isAvailable(): Boolean = provider?.isAvailable() ?: false
    fun countryCode(listener: StoreRequestListener<String>) {
        if (provider == null) return listener.onError(SDKNotInitializationException())
        return provider.countryCode(listener)
    }

    fun queryProduct(keySet: Set<String>, listener: StoreRequestListener<List<IapProduct>>) {
        if (provider == null) return listener.onError(SDKNotInitializationException())
        return provider.queryProduct(keySet, listener)
    }

    fun queryPurchaseHistory(listener: StoreRequestListener<List<IapPurchaseDetail>>) {
        if (provider == null) return listener.onError(SDKNotInitializationException())
        return provider.queryPurchaseHistory(listener)
    }

    fun listenPurchaseUpdate(listener: PurchaseUpdateListener?) {
        provider?.listenPurchaseUpdate(listener)
    }

    fun purchase(
        product: IapProduct,
        obAccountId: String?,
        obProfileId: String?,
        listener: StoreRequestListener<Boolean>
    ) {
        if (provider == null) return listener.onError(SDKNotInitializationException())
        return provider.purchase(product, obAccountId, obProfileId, listener)
    }

    /**
     * Here consumable defaults to true, while the provider interface requires the caller to pass
     * it.
     */
    fun completePurchase(
        purchase: IapPurchaseDetail,
        listener: StoreRequestListener<Boolean>,
        consumable: Boolean = true
    ) {
        if (provider == null) return listener.onError(SDKNotInitializationException())
        return provider.completePurchase(purchase, listener, consumable)
    }

    fun destroy() {
        provider?.destroy()
    }

}
