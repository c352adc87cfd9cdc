/*
 * Session record a provider can return from getSession. Three fields use snake_case JSON names,
 * and the app, device and user ids stay mutable.
 */
package com.fenrilor.athana.core.service.event

import com.google.gson.annotations.SerializedName

data class GamesSession(
    val id: String,
    var appId: Long,
    var deviceId: String,
    var userId: Long,
    var customUserId: Long,
    @SerializedName("create_time")
    val createTime: Long,
    @SerializedName("os_version")
    val osVersion: String,
    @SerializedName("app_version")
    val appVersion: String,
)
