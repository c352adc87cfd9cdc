package com.fenrilor.athana.core

import com.fenrilor.athana.core.service.account.AccountInfo
import com.fenrilor.athana.core.service.account.AccountResponseListener
import com.fenrilor.athana.core.service.account.AccountServiceProvider
import com.fenrilor.athana.core.service.account.SignInType
import com.fenrilor.athana.core.service.account.UserProperty
import com.fenrilor.athana.core.service.conversion.ConversionServiceProvider
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderServiceProvider
import com.fenrilor.athana.core.service.event.EventServiceProvider
import com.fenrilor.athana.core.service.event.GamesEvent
import com.fenrilor.athana.core.service.event.GamesSession
import com.fenrilor.athana.core.service.iap.IapProduct
import com.fenrilor.athana.core.service.iap.IapPurchaseDetail
import com.fenrilor.athana.core.service.iap.IapServiceProvider
import com.fenrilor.athana.core.service.iap.PurchaseUpdateListener
import com.fenrilor.athana.core.service.iap.StoreRequestListener
import com.fenrilor.athana.core.service.logger.LoggingProvider

/**
 * Plug-ins as an app registers them ("app"), each beside one that fails its init on purpose ("failing");
 * every call they get goes into [calls] as "name:call:argument".
 */
val calls = mutableListOf<String>()
val loggedEvents = mutableListOf<GamesEvent>()

private fun failInit(name: String): Nothing = throw IllegalStateException("$name init fails on purpose")

open class AppErrorRecorder(private val name: String = "app") : ErrorRecorderServiceProvider {
    override fun init() { calls += "$name:init" }
    override fun setUserId(userId: String) { calls += "$name:setUserId:$userId" }
    override fun setCustomUserId(customUserId: String) { calls += "$name:setCustomUserId:$customUserId" }
    override fun setCustomKey(key: String, value: String) { calls += "$name:setCustomKey:$key=$value" }
    override fun recordError(throwable: Throwable) = recordError(throwable, null)
    override fun recordError(throwable: Throwable, extra: Map<String, String>?) {
        calls += "$name:recordError:${throwable.message}"
    }
}

class FailingErrorRecorder : AppErrorRecorder("failing") {
    override fun init() = failInit("recorder")
}

open class AppLoggingProvider(private val name: String = "app") : LoggingProvider {
    override fun init() { calls += "$name:init" }
    override fun setUserId(userId: String) { calls += "$name:setUserId:$userId" }
    override fun setCustomUserId(customUserId: String) { calls += "$name:setCustomUserId:$customUserId" }
    override fun d(tag: String, message: String) { calls += "$name:d:$message" }
    override fun v(tag: String, message: String) { calls += "$name:v:$message" }
    override fun i(tag: String, message: String) { calls += "$name:i:$message" }
    override fun w(tag: String, message: String, e: Throwable?) { calls += "$name:w:$message" }
    override fun e(tag: String, message: String, e: Throwable?) { calls += "$name:e:$message" }
}

class FailingLoggingProvider : AppLoggingProvider("failing") {
    override fun init() = failInit("logging")
}

/** Registered last: ServiceLoader can't create it. */
class UnloadableLoggingProvider : AppLoggingProvider("unloadable") {
    init { failInit("logging provider's constructor") }
}

open class AppEventProvider(private val name: String = "app") : EventServiceProvider {
    override fun init(appId: Long) { calls += "$name:init:$appId" }
    override fun setDeviceId(deviceId: String) { calls += "$name:setDeviceId:$deviceId" }
    override fun setUserId(userId: Long) { calls += "$name:setUserId:$userId" }
    override fun setUserProperty(key: String, value: String?) { calls += "$name:setUserProperty:$key=$value" }
    override fun setCustomUserId(customUserId: Long) { calls += "$name:setCustomUserId:$customUserId" }
    override fun getSession(): GamesSession? = null
    override fun logEvent(event: GamesEvent) {
        calls += "$name:logEvent:${event.key}"
        if (name == "app") loggedEvents += event
    }
    override fun logEvents(events: List<GamesEvent>) = events.forEach { logEvent(it) }
}

class FailingEventProvider : AppEventProvider("failing") {
    override fun init(appId: Long) = failInit("event")
}

open class AppConversionProvider(private val name: String = "app") : ConversionServiceProvider {
    override fun providerName() = name
    override fun init(config: Map<String, Any?>?) { calls += "$name:init:$config" }
    override fun start() { calls += "$name:start" }
    override fun setUserId(userId: String) { calls += "$name:setUserId:$userId" }
    override fun setCustomUserId(customUserId: String) { calls += "$name:setCustomUserId:$customUserId" }
    override fun getServiceInfo(): Map<String, Any> = mapOf("id" to "$name-id")
}

class FailingConversionProvider : AppConversionProvider("failing") {
    override fun init(config: Map<String, Any?>?) = failInit("conversion")
}

class AppAccountProvider : AccountServiceProvider {
    override fun init(config: Map<String, Any>?) { calls += "account:init:$config" }
    override fun currentUser() = AccountInfo(7, "token", "ANONYMOUS", null, null, UserProperty())
    override fun signInWith(signInType: SignInType, extra: Map<String, Any>?, callback: AccountResponseListener<AccountInfo>) {
        if (signInType == SignInType.FACEBOOK) throw IllegalStateException("no facebook")
        callback.onSuccess(currentUser())
    }
    override fun signOut(callback: AccountResponseListener<Unit>) = callback.onCancelled()
}

class AppIapProvider : IapServiceProvider {
    override fun isAvailable() = true
    override fun countryCode(listener: StoreRequestListener<String>) = listener.onResponse("KR")
    override fun queryProduct(keySet: Set<String>, listener: StoreRequestListener<List<IapProduct>>) =
        listener.onResponse(keySet.map { IapProduct(it, it, "", "1.00", 1.0, "USD", "$", 0) })
    override fun queryPurchaseHistory(listener: StoreRequestListener<List<IapPurchaseDetail>>) = listener.onResponse(emptyList())
    override fun listenPurchaseUpdate(listener: PurchaseUpdateListener?) { calls += "iap:listen" }
    override fun purchase(product: IapProduct, obAccountId: String?, obProfileId: String?, listener: StoreRequestListener<Boolean>) =
        listener.onResponse(true)
    override fun completePurchase(purchase: IapPurchaseDetail, listener: StoreRequestListener<Boolean>, consumable: Boolean) {
        calls += "iap:complete:$consumable"
        listener.onResponse(true)
    }
    override fun destroy() { calls += "iap:destroy" }
}
