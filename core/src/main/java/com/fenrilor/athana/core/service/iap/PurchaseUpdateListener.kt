/*
 * Receives lists of purchase updates, or an error, from the provider.
 */
package com.fenrilor.athana.core.service.iap

/**
 * 결제 완료 Event.
 *
 */
interface PurchaseUpdateListener {
    fun onReceive(event: List<IapPurchaseDetail>)
    fun onError(error: Throwable?)
}
