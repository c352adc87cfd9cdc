/*
 * Records game sessions and events as JSON rows in a local store and uploads them in batches
 * through the platform client. init builds a session from the ids held in SPUtils, saves it and
 * clears rows already sent. It starts the upload loop only when a user id is stored; otherwise a
 * later setUserId starts it. The setters change the in-memory session and rewrite its stored row
 * when the value differs. logEvent and logEvents stamp each event with the current session ids and
 * environment before storing it. One background thread per instance sends sessions and then events
 * every ten seconds, and marks rows uploaded only after a successful reply.
 */
package com.fenrilor.athana.event.platform

import android.os.Build
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.common.SPUtils
import com.fenrilor.athana.core.data.remote.dto.EventObj
import com.fenrilor.athana.core.service.event.EventServiceProvider
import com.fenrilor.athana.core.service.event.GamesEnv
import com.fenrilor.athana.core.service.event.GamesEvent
import com.fenrilor.athana.core.service.event.GamesSession
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.service.platform.PlatformService
import com.fenrilor.athana.core.utils.IdUtils
import com.fenrilor.athana.core.utils.JsonUtils

class PlatformEventService : EventServiceProvider {

    /**
     * Null when no app context is available; writes are then skipped, and logging calls only print
     * a warning.
     */
    private val repository = AppUtils.appContext()?.let { EventRepositoryImpl(it) }
    /**
     * Used through a null check, so a null client means a pass sends nothing and marks nothing.
     */
    private val api = PlatformService.getInstance().client()

    private var deviceId = ""
    private var session: GamesSession? = null
    /**
     * Row id returned by insertSession; the setters use it to rewrite that same stored row.
     */
    private var sessionRowId: Long? = null
    /**
     * Set once the upload thread is launched, so later calls to startUpload return early.
     */
    private var started = false
    /**
     * A second call with the same key replaces the earlier value, and a null value is stored as
     * given.
     */
    private val userProperties = HashMap<String, String?>()

    override fun init(appId: Long) {
        // Hyphens are stripped, so "ab-cd" becomes "abcd".
        deviceId = SPUtils.getDeviceId().replace("-", "")
        val userId = SPUtils.getUserId()
        val customUserId = SPUtils.getCustomUserId()
        val osVersion = Build.VERSION.SDK_INT.toString()
        // createTime is in seconds, so 12345 ms becomes 12.
        val newSession = GamesSession(
            id = IdUtils.createUUID(),
            appId = appId,
            deviceId = deviceId,
            userId = userId,
            customUserId = customUserId,
            createTime = System.currentTimeMillis() / 1000,
            osVersion = osVersion,
            appVersion = AppUtils.appVersionName()
        )
        // Saved before any upload starts, so the first pass can include this session.
        sessionRowId = repository?.insertSession(SessionEntity(data = JsonUtils.toJson(newSession)))
        session = newSession
        // Clears rows flagged by earlier successful passes; rows never marked uploaded are left
        // for the loop.
        repository?.deleteUploadedEvents()
        repository?.deleteUploadedSessions()

        // With no user id yet (0), uploading waits until setUserId supplies one.
        if (userId != 0L) {
            startUpload(appId)
        }
    }

    override fun setDeviceId(deviceId: String) {
        SPUtils.setDeviceId(deviceId)
        val oldDeviceId = session?.deviceId
        session?.deviceId = deviceId
        // The upload loop reads this field for every event, so later batches send the new id even
        // for events stored earlier.
        this.deviceId = deviceId
        // The row is rewritten only when the id really changed and the stored row still exists;
        // before init, only the preference and the field change.
        if (session != null && oldDeviceId != deviceId && sessionRowId != null &&
            repository?.querySession(sessionRowId!!) != null
        ) {
            repository.updateSession(SessionEntity(id = sessionRowId!!, data = JsonUtils.toJson(session!!)))
        }
    }

    override fun setUserId(userId: Long) {
        SPUtils.setUserId(userId)
        val old = session?.userId
        session?.userId = userId
        // Rewrites the stored row only on a real change, such as 0 to 42; setting 42 again skips
        // the write.
        if (session != null && (old == null || old != userId) && sessionRowId != null &&
            repository?.querySession(sessionRowId!!) != null
        ) {
            repository.updateSession(SessionEntity(id = sessionRowId!!, data = JsonUtils.toJson(session!!)))
        }
        // Any call after init tries to start the loop, even with 0; the loop itself waits while
        // the stored id is 0.
        if (session != null) {
            startUpload(session!!.appId)
        }
    }

    override fun setCustomUserId(customUserId: Long) {
        SPUtils.setCustomUserId(customUserId)
        val old = session?.customUserId
        session?.customUserId = customUserId
        // Same change-only rewrite as setUserId, but this setter never starts uploading.
        if (session != null && (old == null || old != customUserId) && sessionRowId != null &&
            repository?.querySession(sessionRowId!!) != null
        ) {
            repository.updateSession(SessionEntity(id = sessionRowId!!, data = JsonUtils.toJson(session!!)))
        }
    }

    override fun getSession(): GamesSession? = session

    override fun setUserProperty(key: String, value: String?) {
        userProperties[key] = value
    }

    override fun logEvent(event: GamesEvent) {
        val repo = repository
        if (repo == null) {
            LoggingService.getInstance().w("ATHANA-EVENT", "[PlatformEventService] Failed to logEvent. DB not initial")
            return
        }
        val sendTargets = event.sendTargets
        // A null target list means every target; a list without "platform" drops the event without
        // storing it.
        if (sendTargets != null && !sendTargets.contains("platform")) return

        val s = session
        // These fields are overwritten from the current session; before init they become "" and 0.
        event.sessionId = s?.id ?: ""
        event.userId = s?.userId ?: 0L
        event.customUserId = s?.customUserId ?: 0L
        // The environment is captured at log time, not at upload time.
        event.env = GamesEnv(
            carrier = AppUtils.carrier() ?: "",
            networkType = AppUtils.networkType() ?: "",
            systemLanguage = AppUtils.sysLang(),
            appLanguage = AppUtils.appLang() ?: ""
        )
        repo.insertEvent(EventEntity(data = JsonUtils.toJson(event)))
    }

    override fun logEvents(events: List<GamesEvent>) {
        val repo = repository
        if (repo == null) {
            LoggingService.getInstance().w("ATHANA-EVENT", "[PlatformEventService] Failed to logEvents. DB not initial")
            return
        }
        val s = session
        // Applies the same filter and stamping as logEvent to each event, then stores the
        // survivors with one insertEvents call.
        val entities = events.filter { event ->
            val st = event.sendTargets
            st == null || st.contains("platform")
        }.map { event ->
            event.sessionId = s?.id ?: ""
            event.userId = s?.userId ?: 0L
            event.customUserId = s?.customUserId ?: 0L
            event.env = GamesEnv(
                carrier = AppUtils.carrier() ?: "",
                networkType = AppUtils.networkType() ?: "",
                systemLanguage = AppUtils.sysLang(),
                appLanguage = AppUtils.appLang() ?: ""
            )
            EventEntity(data = JsonUtils.toJson(event))
        }
        repo.insertEvents(entities)
    }

    private fun startUpload(appId: Long) {
        if (started) return
        started = true
        Thread {
            while (true) {
                // Read from preferences on each pass, so a user id set after launch unblocks the
                // loop within 5 s.
                val userId = SPUtils.getUserId()
                if (userId == 0L) {
                    Thread.sleep(5000)
                    continue
                }

                // Upload Sessions
                val sessions = repository?.querySessionUploadBatch() ?: emptyList()
                if (sessions.isNotEmpty()) {
                    try {
                        // Sessions go to the same logEvents endpoint, each one carrying its full
                        // JSON.
                        val ret = api?.logEvents(sessions.map {
                            val s: GamesSession = JsonUtils.gson.fromJson(it.data, GamesSession::class.java)
                            s.toEventObj()
                        })
                        // Only a successful reply marks the rows; a failure, a null client or an
                        // exception leaves them to be sent again on the next pass.
                        if (ret != null && ret.isSuccessful()) {
                            repository?.markSessionsUploaded(sessions.map { it.id })
                            LoggingService.getInstance().d("ATHANA-EVENT", "Upload Sessions(${sessions.size}) is successful")
                        } else if (ret != null && !ret.isSuccessful()) {
                            LoggingService.getInstance().w("ATHANA-EVENT", "Upload Sessions(${sessions.size}) is failure")
                        }
                    } catch (t: Throwable) {
                        LoggingService.getInstance().w("ATHANA-EVENT", "Failed to upload Sessions", t)
                    }
                }

                // Upload Events
                val rows = repository?.queryEventUploadBatch() ?: emptyList()
                if (rows.isNotEmpty()) {
                    try {
                        val ret = api?.logEvents(rows.map { row ->
                            val event: GamesEvent = JsonUtils.gson.fromJson(row.data, GamesEvent::class.java)
                            // Ids come from the live session at upload time; toEventObj still
                            // prefers ids already saved in the event.
                            val s = session
                            event.toEventObj(
                                appId = appId,
                                deviceId = deviceId,
                                userId = s?.userId ?: userId,
                                customUserId = s?.customUserId
                            )
                        })
                        if (ret != null && ret.isSuccessful()) {
                            repository?.markEventsUploaded(rows.map { it.id })
                            LoggingService.getInstance().d("ATHANA-EVENT", "Upload Events(${rows.size}) is successful")
                        } else if (ret != null && !ret.isSuccessful()) {
                            LoggingService.getInstance().w("ATHANA-EVENT", "Upload Events(${rows.size}) is failure")
                        }
                    } catch (t: Throwable) {
                        LoggingService.getInstance().w("ATHANA-EVENT", "Failed to upload Events", t)
                    }
                }

                // Each pass is 10 s apart.
                Thread.sleep(10 * 1000L)
            }
        }.start()
    }

    companion object {
        // The event's own ids win when set; otherwise the given ones are used.
        internal fun GamesEvent.toEventObj(
            appId: Long,
            deviceId: String,
            userId: Long,
            customUserId: Long?
        ): EventObj {
            // Example: an event with userId 0 and customUserId null, given 42 and 7, yields 42 and
            // 7; if its own userId is 5, it keeps 5.
            return EventObj(
                deviceId,
                if (this.userId > 0) this.userId else userId,
                if ((this.customUserId ?: 0L) > 0L) this.customUserId else customUserId,
                appId,
                this.sessionId,
                null, // session JSON, only set for session records
                this.type,
                this.key,
                this.createTime,
                this.params?.let { JsonUtils.toJson(it) },
                this.env?.let { JsonUtils.toJson(it) }
            )
        }

        /**
         * A session record carries its own JSON in the session field and no type, key, params or
         * env.
         */
        internal fun GamesSession.toEventObj(): EventObj {
            return EventObj(
                deviceId,
                userId,
                customUserId,
                appId,
                this.id,
                JsonUtils.toJson(this),
                null,
                null,
                createTime,
                null,
                null
            )
        }
    }
}
