/*
 * Linked third-party account, read from the nick_name and open_id keys.
 */
package com.fenrilor.athana.core.data.remote.dto

import com.google.gson.annotations.SerializedName

data class TriAccount(
    @SerializedName("nick_name") val nickname: String,
    @SerializedName("open_id") val openId: String,
)
