/*
 * Callback for account operations, reporting a result, a cancellation or an error.
 */
package com.fenrilor.athana.core.service.account

interface AccountResponseListener<T> {
    fun onSuccess(result: T)
    fun onCancelled()
    fun onFailed(error: Throwable?)
}
