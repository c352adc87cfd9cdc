/*
 * Builds analytics events for SDK startup, component startup, user login and ad impressions, and
 * passes each one to EventService for logging. Each public send method fills a fresh parameter
 * map, then calls buildEvent with the "sdk" type and the shared target list, and logs the result
 * through EventService.getInstance(). buildEvent adds a new id and the current time in seconds,
 * and sets the session, user and env fields to fixed values.
 */
package com.fenrilor.athana.core.utils

import com.fenrilor.athana.core.service.event.EventService
import com.fenrilor.athana.core.service.event.GamesEvent

@Suppress("MemberVisibilityCanBePrivate")
object SdkEventUtils {

    /**
     * Every event built here is sent to the "firebase" target only.
     */
    private val sendTargets = listOf(
        "firebase"
    )

    /**
     * On failure, the message falls back to throwable.toString() when the message is null or
     * empty. For example, an IllegalStateException() with no message is reported as
     * "java.lang.IllegalStateException".
     */
    fun sendSdkStartStatus(throwable: Throwable? = null) {
        val key = "athana_start"
        val type = TYPE_SDK
        val params: MutableMap<String, Any?> = HashMap()

        if(throwable != null){
            params["status"] = "failed"
            if(!throwable.message.isNullOrEmpty()){
                params["message"] = throwable.message
            }else{
                params["message"] = throwable.toString()
            }
        }else{
            params["status"] = "success"
        }

        val event = buildEvent(key, type, params, sendTargets)
        EventService.getInstance().logEvent(event)
    }

    /**
     * Follows the same status and message rules as sendSdkStartStatus. component_name is set on
     * both success and failure, so every event names its component.
     */
    fun sendComponentStartStatus(componentName: String, throwable: Throwable? = null) {
        val key = "athana_component_start_status"
        val type = TYPE_SDK
        val params: MutableMap<String, Any?> = HashMap()

        if(throwable != null){
            params["status"] = "failed"
            if(!throwable.message.isNullOrEmpty()){
                params["message"] = throwable.message
            }else{
                params["message"] = throwable.toString()
            }
        }else{
            params["status"] = "success"
        }

        params["component_name"] = componentName
        val event = buildEvent(key, type, params, sendTargets)
        EventService.getInstance().logEvent(event)
    }

    /**
     * Unlike the two start methods, this has no toString() fallback. A failed login whose
     * throwable has a null message sends no "message" key.
     */
    fun sendUserLogin(platformUserId: Long?, throwable: Throwable? = null) {
        val key = "athana_user_login"
        val type = TYPE_SDK
        val params: MutableMap<String, Any?> = HashMap()

        // Status depends only on platformUserId. A throwable adds a message only when it has one,
        // and it is ignored on success.
        if(platformUserId == null){
            params["status"] = "failed"
            throwable?.message?.let{
                params["message"]= it
            }
        }else{
            params["status"] = "success"
        }

        val event = buildEvent(key, type, params, sendTargets)
        EventService.getInstance().logEvent(event)
    }

    /**
     * This has no status or throwable handling. The revenue goes out as a Double under "value",
     * and the event is built right away.
     */
    fun adImpression(
        adPlatform: String,
        adUnitId: String,
        adSource: String,
        adFormat: String,
        revenue: Double,
        currency: String? = null,
    ) {
        val type = TYPE_SDK
        val key = "ad_impression"
        val params: MutableMap<String, Any?> = HashMap()
        params["ad_platform"] = adPlatform
        params["ad_source"] = adSource
        params["ad_format"] = adFormat
        // adUnitId is sent under the key "ad_unit_name".
        params["ad_unit_name"] = adUnitId
        params["value"] = revenue
        // Currency defaults to "USD" when none is given.
        params["currency"] = currency ?: "USD"
        val event = buildEvent(key, type, params, sendTargets)
        EventService.getInstance().logEvent(event)
    }

    /**
     * All four send methods use this type.
     */
    private const val TYPE_SDK = "sdk"

    /**
     * Public, so callers can supply their own type and targets. params and targets are passed
     * through unchanged and may be null.
     */
    fun buildEvent(
        key: String,
        type: String,
        params: Map<String, Any?>?,
        targets: List<String>?,
    ): GamesEvent {
        // Each event gets a fresh UUID. The createTime is in whole seconds, so 12_345 ms becomes
        // 12.
        return GamesEvent(
            id = IdUtils.createUUID(),
            type = type,
            key = key,
            sessionId = "",
            userId = 0,
            customUserId = null,
            createTime = System.currentTimeMillis() / 1000,
            env = null,
            params = params,
            sendTargets = targets,
        )
    }

}
