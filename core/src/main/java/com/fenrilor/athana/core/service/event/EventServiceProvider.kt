/*
 * Contract for each analytics backend: a one-time init with the app id, identity setters, session
 * lookup, and logging of single or batched events.
 */
package com.fenrilor.athana.core.service.event

interface EventServiceProvider {

    fun init(appId: Long)
    fun setDeviceId(deviceId: String)
    fun setUserId(userId: Long)
    fun setUserProperty(key: String, value: String?)
    fun setCustomUserId(customUserId: Long)
    fun getSession(): GamesSession?
    fun logEvent(event: GamesEvent)
    fun logEvents(events: List<GamesEvent>)
}
