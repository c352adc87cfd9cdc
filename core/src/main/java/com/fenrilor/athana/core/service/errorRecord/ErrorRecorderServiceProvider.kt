/*
 * Contract for an error-reporting backend. ErrorRecorderService calls only the two-argument
 * recordError and passes null extra when none is given.
 */
package com.fenrilor.athana.core.service.errorRecord

interface ErrorRecorderServiceProvider {
    fun init()
    fun setUserId(userId: String)
    fun setCustomUserId(customUserId: String)
    fun setCustomKey(key: String, value: String)
    fun recordError(throwable: Throwable)
    fun recordError(throwable: Throwable, extra: Map<String, String>?)
}
