/*
 * Holds the user and device details sent when signing in to the platform; Gson uses the
 * SerializedName keys, and toMap builds the same fields as a map.
 */
package com.fenrilor.athana.core.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * customUserId defaults to 0 rather than null, so an unset id is still sent as 0.
 */
data class AppStartedData(
    @SerializedName("uni_id")
    // 设备唯一ID
    var deviceId: String? = null,
    // 用户UA
    @SerializedName("user_agent")
    val ua: String? = null,
    @SerializedName("id")
    // 用户ID
    val customUserId: Long? = 0,
    // 用户昵称
    val nickname: String? = null,
    val sex: Int? = null,
    // 用户头像
    @SerializedName("headimg_url")
    val avatarUrl: String? = null,
    // 用户注册IP地址
    @SerializedName("reg_ip")
    val registeredIP: String? = null,
    // 用户注册时间戳
    @SerializedName("reg_time")
    val registeredTime: Long? = null,
    // 用户类型 （0 - 普通用户；1 - 新用户）
    @SerializedName("user_type")
    val userType: Int? = null,
    @SerializedName("lang")
    val userLanguage: String? = null,
    @SerializedName("ch_id")
    val landingId: Long? = null,
    val imei: String? = null
) {
    /**
     * Uses the JSON keys with two differences: it always adds "os" set to 1, and it puts nickname
     * under "nick_name", while Gson writes it as "nickname". Null fields stay in the map as null
     * values.
     */
    fun toMap(): Map<String, Any?> = hashMapOf(
        "uni_id" to deviceId,
        "os" to 1,
        "user_agent" to ua,
        "id" to customUserId,
        "sex" to sex,
        "nick_name" to nickname,
        "headimg_url" to avatarUrl,
        "reg_ip" to registeredIP,
        "reg_time" to registeredTime,
        "user_type" to userType,
        "lang" to userLanguage,
        "ch_id" to landingId,
        "imei" to imei
    )
}
