package com.fenrilor.athana.core.service.push

/**
 * Interface class implemented by Push Service Provider.
 *
 * @see PushService
 */
interface PushServiceProvider {
    /**
     * Retrieves the push token.
     * Implementations are responsible for calling [callback] once the operation has completed.
     *
     * @param callback A callback function that will be called with the push token.
     */
    fun getToken(callback: (token: String?, error: Throwable?) -> Unit)
}
