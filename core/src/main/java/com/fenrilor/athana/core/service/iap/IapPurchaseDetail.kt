/*
 * Describes one purchase: its product id and PurchaseState, plus purchase id, token,
 * acknowledgement and auto-renew flags that may be null.
 */
package com.fenrilor.athana.core.service.iap

/**
 * 인앱 결제 정보.
 *
 */
open class IapPurchaseDetail(
    val productId: String,
    val state: PurchaseState,
    val purchaseId: String?,
    val purchaseToken: String?,
    val isAcknowledged: Boolean?,
    val isAutoRenewing: Boolean?
) {
    /**
     * Copy constructor that takes every field from another detail.
     */
    constructor(detail: IapPurchaseDetail) : this(
        detail.productId,
        detail.state,
        detail.purchaseId,
        detail.purchaseToken,
        detail.isAcknowledged,
        detail.isAutoRenewing
    )
}
