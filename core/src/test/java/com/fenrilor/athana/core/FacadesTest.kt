package com.fenrilor.athana.core

import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.account.AccountInfo
import com.fenrilor.athana.core.service.account.AccountResponseListener
import com.fenrilor.athana.core.service.account.AccountService
import com.fenrilor.athana.core.service.account.SignInType
import com.fenrilor.athana.core.service.conversion.ConversionService
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.event.EventService
import com.fenrilor.athana.core.service.iap.IapProduct
import com.fenrilor.athana.core.service.iap.IapPurchaseDetail
import com.fenrilor.athana.core.service.iap.IapService
import com.fenrilor.athana.core.service.iap.PurchaseState
import com.fenrilor.athana.core.service.iap.StoreRequestListener
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.LogUtils
import com.fenrilor.athana.core.utils.SdkEventUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FacadesTest {

    @Before
    fun clear() = calls.clear()

    private fun <T> store(into: MutableList<Any?>) = object : StoreRequestListener<T> {
        override fun onResponse(result: T) { into += result }
        override fun onError(error: Throwable?) { into += error }
    }

    private fun <T> account(into: MutableList<Any?>) = object : AccountResponseListener<T> {
        override fun onSuccess(result: T) { into += result }
        override fun onCancelled() { into += "cancelled" }
        override fun onFailed(error: Throwable?) { into += error }
    }

    @Test
    fun facadesFanOutToEveryProviderAndRecordAFailingInitOnlyOnce() {
        val dir = Files.createTempDirectory("athana-logs").toFile()
        val logFile = File(dir, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date()) + ".log")
        logFile.writeText("earlier line\n")
        LogUtils.init(dir)
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        ServiceInitialConfig.initialize(true, null)

        repeat(2) {
            ErrorRecorderService.initialize()
            LoggingService.initialize()
            EventService.initialize(3L + it)
            ConversionService.initialize(mapOf("app" to mapOf("key" to "k-$it")))
        }
        assertEquals(listOf(
            "app:init", "app:init",
            "failing:e:Failed to init EventServiceProvider", "app:e:Failed to init EventServiceProvider",
            "failing:recordError:event init fails on purpose", "app:recordError:event init fails on purpose",
            "app:init:3",
            "failing:e:Failed to init ConversionServiceProvider", "app:e:Failed to init ConversionServiceProvider",
            "failing:recordError:conversion init fails on purpose", "app:recordError:conversion init fails on purpose",
            "app:init:{key=k-0}",
        ), calls.map { it.substringBefore("(") })
        // the recorders' and loggers' own init failures go to the day's log file, appended
        val log = logFile.readText()
        assertTrue(log.startsWith("earlier line\n"))
        assertTrue(log.contains("\tERROR\tATHANA-CORE\tFailed to init ErrorRecorderServiceProvider("))
        assertTrue(log.contains("\tERROR\tATHANA-CORE\tFailed to init LoggingProvider("))
        // a provider that can't be created is written down, and the ones loaded before it stay
        assertTrue(log.contains("\tERROR\tATHANA-CORE\tFailed to load LoggingProvider"))
        assertTrue(log.contains("logging init fails on purpose\njava.lang.IllegalStateException: logging init fails on purpose\n\tat "))
        assertEquals(false, ServiceInitialConfig.debug)

        calls.clear()
        ErrorRecorderService.getInstance().setCustomKey("level", "3")
        LoggingService.getInstance().w("T", "careful")
        EventService.getInstance().setUserId(42)
        EventService.getInstance().setUserProperty("vip", null)
        ConversionService.getInstance().start()
        ConversionService.getInstance().setCustomUserId("c-1")
        assertEquals(listOf("failing:setCustomKey:level=3", "app:setCustomKey:level=3", "failing:w:careful", "app:w:careful",
            "failing:setUserId:42", "app:setUserId:42", "failing:setUserProperty:vip=null", "app:setUserProperty:vip=null",
            "failing:start", "app:start", "failing:setCustomUserId:c-1", "app:setCustomUserId:c-1"), calls)
        assertEquals(mapOf("failing_id" to "failing-id", "app_id" to "app-id"), ConversionService.getInstance().getServiceInfo())

        // the SDK's own events, for the "firebase" target
        SdkEventUtils.sendSdkStartStatus(RuntimeException(""))
        SdkEventUtils.sendComponentStartStatus("max")
        SdkEventUtils.sendUserLogin(null, Exception("no network"))
        SdkEventUtils.adImpression("Max", "unit-1", "Mintegral", "REWARDED", 0.25)
        assertEquals(listOf(
            mapOf("status" to "failed", "message" to "java.lang.RuntimeException: "),
            mapOf("status" to "success", "component_name" to "max"),
            mapOf("status" to "failed", "message" to "no network"),
            mapOf("ad_platform" to "Max", "ad_source" to "Mintegral", "ad_format" to "REWARDED", "ad_unit_name" to "unit-1",
                "value" to 0.25, "currency" to "USD"),
        ), loggedEvents.map { it.params })
        assertTrue(loggedEvents.all { it.sendTargets == listOf("firebase") && it.type == "sdk" })
    }

    @Test
    fun accountAndIapCallsReachTheAppsProvider() {
        ServiceInitialConfig.initialize(false, javaClass.classLoader)
        val results = mutableListOf<Any?>()
        AccountService.initialize(mapOf("a" to 1))
        AccountService.initialize(mapOf("a" to 2))
        val accounts = AccountService.getInstance()
        accounts.signInWith(SignInType.ANONYMOUS, null, account<AccountInfo>(results))
        accounts.signInWith(SignInType.FACEBOOK, null, account<AccountInfo>(results))
        accounts.signOut(account<Unit>(results))
        assertEquals(7L, (results[0] as AccountInfo).userId)
        assertEquals("no facebook", (results[1] as IllegalStateException).message)
        assertEquals("cancelled", results[2])
        assertTrue(calls.contains("app:recordError:no facebook"))
        assertEquals(1, calls.count { it.startsWith("account:init") })

        results.clear()
        val iap = IapService.getInstance()
        assertTrue(iap.isAvailable())
        iap.countryCode(store(results))
        iap.queryProduct(setOf("gems"), store(results))
        iap.completePurchase(IapPurchaseDetail("gems", PurchaseState.PURCHASED, "p", "t", false, false), store(results))
        iap.destroy()
        assertEquals("KR", results[0])
        assertEquals("gems", (results[1] as List<*>).filterIsInstance<IapProduct>().single().key)
        assertEquals(true, results[2])
        assertTrue(calls.containsAll(listOf("iap:complete:true", "iap:destroy")))
    }
}
