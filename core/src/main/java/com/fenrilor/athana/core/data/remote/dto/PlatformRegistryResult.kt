/*
 * Registration result; accessToken has no annotation, so its JSON key is its own name.
 */
package com.fenrilor.athana.core.data.remote.dto

import com.google.gson.annotations.SerializedName

data class PlatformRegistryResult(
    @SerializedName("p_user_id") val userId: Long,
    @SerializedName("uni_id") val deviceId: String,
    var accessToken: String?,
)
