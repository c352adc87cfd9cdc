/*
 * One analytics event as serialized by Gson. The var fields sessionId, userId, customUserId and
 * env can be filled in after creation, and MapTypeAdapter handles params.
 */
package com.fenrilor.athana.core.service.event

import com.google.gson.annotations.JsonAdapter
import com.fenrilor.athana.core.utils.MapTypeAdapter

data class GamesEvent(
    val id: String,
    val type: String,
    val key: String,
    var sessionId: String,
    var userId: Long,
    var customUserId: Long?,
    val createTime: Long,
    var env: GamesEnv?,
    @JsonAdapter(MapTypeAdapter::class)
    val params: Map<String, Any?>?,
    val sendTargets: List<String>? = null,
)
