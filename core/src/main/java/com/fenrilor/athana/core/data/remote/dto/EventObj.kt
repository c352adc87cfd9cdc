/*
 * Gson-mapped analytics event: each property is read from and written to the snake_case key in its
 * @SerializedName, so renaming a property leaves the JSON unchanged.
 */
package com.fenrilor.athana.core.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Only deviceId is declared non-null, and several names differ from their keys, e.g. event_type
 * fills eventScope and user_id fills customUserId.
 */
data class EventObj(
    @SerializedName("uni_id") val deviceId: String,
    @SerializedName("p_user_id") val userId: Long?,
    @SerializedName("user_id") val customUserId: Long?,
    @SerializedName("source_app_id") val appId: Long?,
    @SerializedName("session_id") val sessionId: String?,
    @SerializedName("session_info") val sessionInfo: String?,
    @SerializedName("event_type") val eventScope: String?,
    @SerializedName("event_sub_type") val eventKey: String?,
    @SerializedName("event_time") val createTime: Long?,
    @SerializedName("event_params") val params: String?,
    @SerializedName("event_env") val env: String?,
)
