/*
 * Holds one store product as reported by the provider: display strings, the price as text and as a
 * Double, currency details, a productType code and an optional subsInex.
 */
package com.fenrilor.athana.core.service.iap

/**
 * 인앱 결제 상품 정보.
 */
open class IapProduct(
    val key: String,
    val title: String,
    val description: String,
    val price: String,
    val rawPrice: Double,
    val currencyCode: String,
    val currencySymbol: String,
    val productType: Int,
    val subsInex: Int? = null,
) {
    /**
     * Copies every field from another product, so a subclass can be built from an existing
     * IapProduct.
     */
    constructor(product: IapProduct) : this(
        product.key,
        product.title,
        product.description,
        product.price,
        product.rawPrice,
        product.currencyCode,
        product.currencySymbol,
        product.productType,
        product.subsInex
    )
}
