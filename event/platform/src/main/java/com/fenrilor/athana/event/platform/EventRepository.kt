package com.fenrilor.athana.event.platform

/**
 * Currently only a marker interface.
 */
interface EventRepository {
}
