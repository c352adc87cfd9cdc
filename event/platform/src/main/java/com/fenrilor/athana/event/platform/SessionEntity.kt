/*
 * A stored session row: the session JSON plus its upload flag.
 */
package com.fenrilor.athana.event.platform

internal data class SessionEntity(
    var id: Long = 0L,
    val data: String = "",
    val uploaded: Boolean = false
)
