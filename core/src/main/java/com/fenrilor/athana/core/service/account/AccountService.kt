/*
 * Exposes a singleton that forwards account calls to an AccountServiceProvider found through
 * ServiceLoader. The provider is looked up once, when the companion object is first initialized,
 * using ServiceInitialConfig.classLoader as it is at that moment. ServiceInitialConfig.initialize
 * therefore has to run before the companion is first touched for its loader to apply. initialize
 * hands configuration to the provider, and errors from sign-in and sign-out are reported through
 * the caller's listener.
 */
package com.fenrilor.athana.core.service.account

import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.exception.SDKNotInitializationException
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.LogTag
import java.util.ServiceLoader

class AccountService private constructor() {

    companion object {

        @Volatile private var instance: AccountService? = null
        private var initialized = false

        @JvmStatic
        fun getInstance(): AccountService =
            instance ?: synchronized(this) {
                instance ?: AccountService().also { instance = it }
            }

        /**
         * 初始化實作提供者 AccountServiceProvider
         *
         * @param config 一般設定，交由 provider 處理
         */
        @JvmStatic
        @JvmOverloads
        fun initialize(config: Map<String, Any>? = null) {

            // Only the first call reaches the provider; any config passed on later calls is
            // dropped.
            if (initialized) return
            initialized = true

            provider?.init(config)
        }

        /**
         * If loading fails, the error is logged and recorded, and provider stays null, so
         * hasProvider reports false.
         */
        private var provider: AccountServiceProvider? = try {
            ServiceLoader.load(AccountServiceProvider::class.java, ServiceInitialConfig.classLoader)
                .firstOrNull()

        } catch (e: Throwable) {
            LoggingService.getInstance().w(LogTag.TAG, "Failed to load AccountServiceProvider", e)
            ErrorRecorderService.getInstance().recordError(e)
            null
        }

    }

    fun hasProvider(): Boolean = provider != null

    fun currentUser(): AccountInfo? = provider?.currentUser()

    fun signInWith(signInType: SignInType, extra: Map<String, Any>? = null, callback: AccountResponseListener<AccountInfo>) {

        // With no provider, the listener receives SDKNotInitializationException, and the safe call
        // below then does nothing.
        if (provider == null)
            callback.onFailed(SDKNotInitializationException())

        try {
            provider?.signInWith(signInType, extra, callback)
        } catch (e: Exception) {
            ErrorRecorderService.getInstance().recordError(e)
            callback.onFailed(e)
        }
    }

    fun signOut(callback: AccountResponseListener<Unit>) {

        if (provider == null)
            callback.onFailed(SDKNotInitializationException())

        try {
            provider?.signOut(callback)
        } catch (e: Exception) {
            ErrorRecorderService.getInstance().recordError(e)
            callback.onFailed(e)
        }
    }

}
