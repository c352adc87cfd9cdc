/*
 * Holds device and user details for an install log, which can go out either through Gson's field
 * names or as the map that toMap builds by hand.
 */
package com.fenrilor.athana.core.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * userId is the only argument without a default, so every instance must supply it.
 */
data class AppOpenData(
    @SerializedName("uni_id")
    // 设备唯一ID
    var deviceId: String? = null,
    // 用户UA
    @SerializedName("user_agent")
    val ua: String? = null,
    @SerializedName("id")
    // 用户ID
    val userId: Long,
    // 用户注册IP地址
    @SerializedName("reg_ip")
    val registeredIP: String? = null,
    @SerializedName("ch_id")
    val landingId: Long? = null,
    val imei: String? = null
) {
    /**
     * Adds a fixed "os" of 1 that no field holds, and keeps null fields as entries with null
     * values.
     */
    fun toMap(): Map<String, Any?> = hashMapOf(
        "uni_id" to deviceId,
        "os" to 1,
        "user_agent" to ua,
        "id" to userId,
        "reg_ip" to registeredIP,
        "ch_id" to landingId,
        "imei" to imei
    )
}
