/*
 * Stand-in for AppLovin's SDK (an ad service, not rebuilt here): only the members that ad/max calls.
 * Settings keep what they are given; initialize() calls back on the main looper.
 */
package com.applovin.sdk

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

object AppLovinPrivacySettings {
    @JvmStatic
    var hasUserConsent: Boolean = false
        private set

    @JvmStatic
    fun setHasUserConsent(consent: Boolean) {
        hasUserConsent = consent
    }
}

class AppLovinTermsAndPrivacyPolicyFlowSettings {
    var enabled = false
        private set
    var privacyPolicyUri: Uri? = null
        private set
    var termsOfServiceUri: Uri? = null
        private set

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setPrivacyPolicyUri(uri: Uri?) {
        privacyPolicyUri = uri
    }

    fun setTermsOfServiceUri(uri: Uri?) {
        termsOfServiceUri = uri
    }
}

class AppLovinSdkSettings {
    var verboseLogging = false
        private set
    var userIdentifier: String? = null
        private set
    val extraParameters = HashMap<String, String>()
    val termsAndPrivacyPolicyFlowSettings = AppLovinTermsAndPrivacyPolicyFlowSettings()

    fun setVerboseLogging(enabled: Boolean) {
        verboseLogging = enabled
    }

    fun setUserIdentifier(id: String?) {
        userIdentifier = id
    }

    fun setExtraParameter(key: String, value: String?) {
        if (value == null) extraParameters.remove(key) else extraParameters[key] = value
    }
}

class AppLovinSdkConfiguration internal constructor(val sdkKey: String, val mediationProvider: String?)

class AppLovinSdkInitializationConfiguration private constructor(val sdkKey: String, val mediationProvider: String?) {
    class Builder internal constructor(private val sdkKey: String) {
        private var mediationProvider: String? = null
        fun setMediationProvider(provider: String?) = apply { mediationProvider = provider }
        fun build() = AppLovinSdkInitializationConfiguration(sdkKey, mediationProvider)
    }

    companion object {
        @JvmStatic
        fun builder(sdkKey: String) = Builder(sdkKey)
    }
}

class AppLovinSdk private constructor() {
    val settings = AppLovinSdkSettings()
    var isInitialized = false
        private set

    fun interface SdkInitializationListener {
        fun onSdkInitialized(configuration: AppLovinSdkConfiguration)
    }

    fun initialize(config: AppLovinSdkInitializationConfiguration, listener: SdkInitializationListener?) {
        Handler(Looper.getMainLooper()).post {
            isInitialized = true
            listener?.onSdkInitialized(AppLovinSdkConfiguration(config.sdkKey, config.mediationProvider))
        }
    }

    companion object {
        private var instance: AppLovinSdk? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): AppLovinSdk {
            AppLovinSdkUtils.context = context.applicationContext ?: context
            return instance ?: AppLovinSdk().also { instance = it }
        }
    }
}

object AppLovinSdkUtils {
    internal var context: Context? = null

    class Size(val width: Int, val height: Int)

    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Int {
        val density = (context ?: this.context)?.resources?.displayMetrics?.density ?: 1f
        return Math.round(dp * density)
    }
}
