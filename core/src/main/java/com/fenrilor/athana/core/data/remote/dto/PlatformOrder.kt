/*
 * Holds an order's identifiers as Gson reads them; note the key id fills clientOrderId.
 */
package com.fenrilor.athana.core.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PlatformOrder(
    @SerializedName("order_id") val platformOrderId: Long,
    @SerializedName("id") val clientOrderId: Long,
    @SerializedName("uuid") val maskId: String,
)
