/*
 * Holds one event row: its id, a data string and an uploaded flag.
 */
package com.fenrilor.athana.event.platform

data class EventEntity(val id: Long = 0, val data: String = "",
                       val uploaded: Boolean = false)
