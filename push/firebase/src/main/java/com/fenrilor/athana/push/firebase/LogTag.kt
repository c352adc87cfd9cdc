/*
 * Holds the log tag shared by this module's push logging.
 */
package com.fenrilor.athana.push.firebase

object LogTag {
    const val push = "ATHANA-Push"
}
