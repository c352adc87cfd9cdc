/*
 * Produces random UUID strings in the standard 36-character hyphenated form.
 */
package com.fenrilor.athana.core.utils

import java.util.UUID

object IdUtils {
    @JvmStatic
    fun createUUID(): String {
        return UUID.randomUUID().toString()
    }
}
