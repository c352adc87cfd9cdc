/*
 * This is the contract a billing backend implements so that IapService can discover it with
 * ServiceLoader. Results come back through StoreRequestListener callbacks rather than return
 * values, and purchase updates arrive through a PurchaseUpdateListener.
 */
package com.fenrilor.athana.core.service.iap

/**
 * 인앱결제 서비스 Provider 인터페이스.
 */
interface IapServiceProvider {
    fun isAvailable(): Boolean
    fun countryCode(listener: StoreRequestListener<String>)
    fun queryProduct(keySet: Set<String>, listener: StoreRequestListener<List<IapProduct>>)
    fun queryPurchaseHistory(listener: StoreRequestListener<List<IapPurchaseDetail>>)
    /**
     * IapService passes null through unchanged, so implementations must accept it.
     */
    fun listenPurchaseUpdate(listener: PurchaseUpdateListener?)
    fun purchase(
        product: IapProduct,
        obAccountId: String?,
        obProfileId: String?,
        listener: StoreRequestListener<Boolean>
    )

    fun completePurchase(
        purchase: IapPurchaseDetail,
        listener: StoreRequestListener<Boolean>,
        consumable: Boolean
    )

    fun destroy()
}
