/*
 * Contract for a conversion backend: providerName picks its config section and prefixes the keys
 * its getServiceInfo reports.
 */
package com.fenrilor.athana.core.service.conversion

interface ConversionServiceProvider {
    fun providerName(): String
    fun init(config: Map<String, Any?>?)
    fun start()
    fun setUserId(userId: String)
    fun setCustomUserId(customUserId: String)
    fun getServiceInfo(): Map<String, Any>
}
