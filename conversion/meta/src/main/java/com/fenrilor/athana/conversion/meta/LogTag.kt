package com.fenrilor.athana.conversion.meta

/**
 * Logger Info
 */
internal object LogTag {
}
