/*
 * Gson-mapped environment snapshot. Annotations give the multi-word fields snake_case JSON names,
 * while carrier keeps its own name.
 */
package com.fenrilor.athana.core.service.event

import com.google.gson.annotations.SerializedName

data class GamesEnv(
    val carrier: String,
    @SerializedName("network_type")
    val networkType: String,
    @SerializedName("sys_language")
    val systemLanguage: String,
    @SerializedName("app_language")
    val appLanguage: String,
)
