/*
 * Declares an empty singleton object with no members or state.
 */
package com.fenrilor.athana.conversion.appsflyer

object LogTag
