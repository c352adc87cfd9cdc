package com.fenrilor.athana.conversion.appsflyer

import com.fenrilor.athana.core.service.event.EventServiceProvider
import com.fenrilor.athana.core.service.event.GamesEvent
import com.fenrilor.athana.core.service.event.GamesSession
import java.util.concurrent.CopyOnWriteArrayList

/** Stands for the app's own event plug-in for the "firebase" target: keeps the events it is given. */
class RecordingEventProvider : EventServiceProvider {
    override fun init(appId: Long) {}
    override fun setDeviceId(deviceId: String) {}
    override fun setUserId(userId: Long) {}
    override fun setUserProperty(key: String, value: String?) {}
    override fun setCustomUserId(customUserId: Long) {}
    override fun getSession(): GamesSession? = null
    override fun logEvent(event: GamesEvent) {
        events += event
    }
    override fun logEvents(events: List<GamesEvent>) = events.forEach { logEvent(it) }

    companion object {
        val events = CopyOnWriteArrayList<GamesEvent>()
    }
}
