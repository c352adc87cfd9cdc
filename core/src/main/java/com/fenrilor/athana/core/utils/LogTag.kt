/*
 * Holds one constant log tag string for shared use.
 */
package com.fenrilor.athana.core.utils

object LogTag {
    const val TAG = "ATHANA-CORE"
}
