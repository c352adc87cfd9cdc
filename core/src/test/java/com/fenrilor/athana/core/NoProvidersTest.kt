package com.fenrilor.athana.core

import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.account.AccountInfo
import com.fenrilor.athana.core.service.account.AccountResponseListener
import com.fenrilor.athana.core.service.account.AccountService
import com.fenrilor.athana.core.service.account.SignInType
import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdService
import com.fenrilor.athana.core.service.ad.AdSize
import com.fenrilor.athana.core.service.conversion.ConversionService
import com.fenrilor.athana.core.service.exception.SDKNotInitializationException
import com.fenrilor.athana.core.service.iap.IapService
import com.fenrilor.athana.core.service.iap.StoreRequestListener
import com.fenrilor.athana.core.service.push.PushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class NoProvidersTest {

    @Test
    fun withoutProvidersTheFacadesFailOrDoNothing() {
        // a class loader that sees no registrations
        ServiceInitialConfig.initialize(false, ClassLoader.getPlatformClassLoader())
        val errors = mutableListOf<Throwable?>()
        AccountService.initialize()
        assertFalse(AccountService.getInstance().hasProvider())
        AccountService.getInstance().signInWith(SignInType.GOOGLE, null, object : AccountResponseListener<AccountInfo> {
            override fun onSuccess(result: AccountInfo) = throw AssertionError()
            override fun onCancelled() = throw AssertionError()
            override fun onFailed(error: Throwable?) { errors += error }
        })
        assertFalse(IapService.getInstance().isAvailable())
        IapService.getInstance().countryCode(object : StoreRequestListener<String> {
            override fun onResponse(result: String) = throw AssertionError()
            override fun onError(error: Throwable?) { errors += error }
        })
        assertEquals(2, errors.size)
        assertTrue(errors.all { it is SDKNotInitializationException })

        var called = false
        PushService.getInstance().getToken { _, _ -> called = true }
        assertFalse(called)

        AdService.initialize(true)
        assertFalse(AdService.getInstance().loadRewardAd("unit-1"))
        assertFalse(AdService.getInstance().isReadyRewardAd("unit-1"))
        assertNull(AdService.getInstance().createBanner("unit-2", null, AdAlignment.TOP_START, AdSize(320, 50)))
        assertEquals(emptyMap<String, Any?>(), ConversionService.getInstance().getServiceInfo())
    }
}
