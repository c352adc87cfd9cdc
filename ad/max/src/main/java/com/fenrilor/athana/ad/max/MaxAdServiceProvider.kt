/*
 * Adapts the AppLovin MAX SDK to the AdServiceProvider interface, keeping one app-open, one
 * rewarded and one interstitial ad object, plus banners created on demand. init sets consent and
 * SDK settings, then starts the SDK. Only the initialization callback sets initialized, attaches
 * the hidden banner container to the launcher activity and preloads the configured units, so every
 * load, show and createBanner call fails until it has run. Each full-screen format has a lazily
 * built listener object: its listener field is pointed at adListener on every load and cleared by
 * the companion's hidden handlers. Rewarded and interstitial shows need the activity that the
 * matching first load recorded in activityMap, so a load must come before a show for the same ad
 * unit id.
 */
package com.fenrilor.athana.ad.max

import android.app.Activity
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxAdViewConfiguration
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.fenrilor.athana.ad.max.banner.MaxBanner
import com.fenrilor.athana.ad.max.ktx.toErrorProxyAd
import com.fenrilor.athana.ad.max.ktx.toFormatCode
import com.fenrilor.athana.ad.max.ktx.toProxyAd
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.common.SPUtils
import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdServiceListener
import com.fenrilor.athana.core.service.ad.AdServiceProvider
import com.fenrilor.athana.core.service.ad.AdSize
import com.fenrilor.athana.core.service.ad.AdType
import com.fenrilor.athana.core.service.ad.banner.Banner
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.SdkEventUtils

/**
 * Companion helpers take the provider as an argument because the lazy listeners are built from
 * lambdas that capture it.
 */
class MaxAdServiceProvider : AdServiceProvider {

    /**
     * Becomes true only inside the SDK initialization callback and is never reset; every load,
     * show and createBanner checks it first.
     */
    private var initialized: Boolean = false
    /**
     * Full-screen listeners copy this value at their next load call, while banner callbacks read
     * it live, so setAdListener reaches banners at once but other formats only on reload.
     */
    private var adListener: AdServiceListener? = null

    // launcher activity per ad unit, used to show rewarded and interstitial ads
    private val activityMap = HashMap<String, Activity>()

    // custom_data
    private var userId: String? = null

    // =============================================================================================
    // AppOpen
    // =============================================================================================
    private var appOpenAd: MaxAppOpenAd? = null
    /**
     * Built on first access; its two lambdas send reload and hidden handling back through the
     * companion to this provider's appOpenAd.
     */
    private val appOpenListener by lazy { createAppOpenListener(this) }

    // =============================================================================================
    // Reward
    // =============================================================================================
    private var rewardedAd: MaxRewardedAd? = null
    /**
     * Same wiring as appOpenListener, but against rewardedAd and through onRewardedAdHidden.
     */
    private val rewardListener by lazy { createRewardListener(this) }

    // =============================================================================================
    // Interstitial
    // =============================================================================================
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Same wiring as appOpenListener, but against interstitialAd and through
     * onInterstitialAdHidden.
     */
    private val interstitialListener by lazy { createInterstitialListener(this) }

    // container for banner views, added to the launcher activity once MAX is initialized
    private var adViewContainer: FrameLayout? = null

    // =============================================================================================
    //
    // AdServiceProvider
    //
    // =============================================================================================

    override fun providerName(): String {
        // init repeats this literal separately for the mediation provider and the start status, so
        // changing one leaves the others unchanged.
        return "max"
    }

    /**
     * privacyGrant becomes the MAX user-consent flag. When config is non-empty it is loaded into
     * MaxSdkConfiguration first, so the key, URLs, debug flag and preload list come from it;
     * otherwise the values already held there are used.
     */
    override fun init(privacyGrant: Boolean, config: Map<String, Any>?) {
        val context = AppUtils.appContext()
        // Without an application context nothing is configured and initialized stays false, so all
        // later calls return false or null.
        if (context == null) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] SDK not initial")
            return
        }

        if (config != null && config.isNotEmpty()) {
            MaxSdkConfiguration.initializeForMap(config)
        }

        val sdkKey = MaxSdkConfiguration.sdkKey
        val privacyPolicyUrl = MaxSdkConfiguration.privacyPolicyUrl
        val termsOfServiceUrl = MaxSdkConfiguration.termsOfServiceUrl
        val isDebug = MaxSdkConfiguration.debug

        // Consent is applied before initialize, so the SDK starts with it.
        AppLovinPrivacySettings.setHasUserConsent(privacyGrant)
        val initConfig = AppLovinSdkInitializationConfiguration
            .builder(sdkKey)
            .setMediationProvider("max")
            .build()

        // Yields the SDK singleton for the application context, or null with a warning, in which
        // case init stops before initialize.
        val sdk: AppLovinSdk? = {
            val appContext = AppUtils.appContext()
            if (appContext == null) {
                LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] SDK not initial")
                null
            } else {
                AppLovinSdk.getInstance(appContext)
            }
        }()

        if (sdk == null) {
            return
        }

        // The user identifier is the stored device id, not userId; userId is only passed as custom
        // data at show time and to banners.
        sdk.settings.apply {
            setVerboseLogging(isDebug)
            setUserIdentifier(SPUtils.getDeviceId())

            // The terms and privacy flow is enabled only when both URLs are non-empty; if either
            // is empty, the flow settings are left as they were.
            if (privacyPolicyUrl.isNotEmpty() && termsOfServiceUrl.isNotEmpty()) {
                termsAndPrivacyPolicyFlowSettings.apply {
                    setEnabled(true)
                    setPrivacyPolicyUri(Uri.parse(privacyPolicyUrl))
                    setTermsOfServiceUri(Uri.parse(termsOfServiceUrl))
                }
            }
        }

        // This callback runs after initialize completes. Until then initialized is false, and load
        // requests made in the meantime return false instead of being queued.
        sdk.initialize(initConfig) { configuration: AppLovinSdkConfiguration ->
            initialized = true

            LoggingService.getInstance().i("ATHANA-AD", "[MaxAdServiceProvider] MAX initialized")
            SdkEventUtils.sendComponentStartStatus("max")

            // The container is created only if a launcher activity exists at this moment;
            // otherwise adViewContainer stays null and every createBanner returns null.
            val activity = AppUtils.getLauncherActivity()
            if (activity == null) {
                LoggingService.getInstance().w(
                    "ATHANA-AD",
                    "[MaxAdServiceProvider] Failed to set adViewContainer. Not get activity"
                )
            } else {
                // Created GONE and non-clickable, so the full-size overlay is neither drawn nor
                // takes touches when it is added.
                adViewContainer = FrameLayout(activity).apply {
                    setBackgroundColor(Color.TRANSPARENT)
                    visibility = View.GONE
                    isClickable = false
                }

                // MATCH_PARENT in both directions makes the container cover the activity's whole
                // content area.
                val layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                adViewContainer?.let { activity.addContentView(it, layoutParams) }
            }

            // =====================================================================================
            // PreLoad Ads
            // =====================================================================================
            if (MaxSdkConfiguration.preloadAds.isNotEmpty()) {
                LoggingService.getInstance().i("ATHANA-AD", "[MaxAdServiceProvider] start preload")
            }
            // Preloads go through the public load methods once initialized is true, so each
            // preloaded unit becomes the single instance for its format. For example, after
            // preloading Rewarded with unitA, a later loadRewardAd(unitB) reloads the unitA ad.
            // Other AdType keys are ignored.
            for ((key, value) in MaxSdkConfiguration.preloadAds) {
                when (key) {
                    AdType.AppOpen -> {
                        this@MaxAdServiceProvider.loadAppOpenAd(value)
                    }
                    AdType.Rewarded -> {
                        this@MaxAdServiceProvider.loadRewardAd(value)
                    }
                    AdType.Interstitial -> {
                        this@MaxAdServiceProvider.loadInterstitialAd(value)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Passed as custom data on every later show and to banners created afterwards; banners that
     * already exist keep the value they were given.
     */
    override fun setUserId(userId: String) {
        this.userId = userId
    }

    /**
     * This provider ignores the custom user id.
     */
    override fun setCustomUserId(customUserId: String) {
    }

    /**
     * No initialized check, so this can run before init.
     */
    override fun setExtraParam(params: Map<String, String>) {
        val context = AppUtils.appContext()
        val sdk: AppLovinSdk? = {
            if (context == null) {
                LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] SDK not initial")
                null
            } else {
                AppLovinSdk.getInstance(context)
            }
        }()

        if (sdk != null) {
            val settings = sdk.settings
            for (p in params) {
                settings.setExtraParameter(p.key, p.value)
            }
        }
    }

    override fun setAdListener(listener: AdServiceListener?) {
        this.adListener = listener
    }

    // =============================================================================================
    // AppOpen
    // =============================================================================================

    override fun loadAppOpenAd(adUnitId: String): Boolean {
        // Three cases by state: a ready ad re-sends onLoaded with the listener's pendingAd and
        // makes no request; an existing ad that is not ready is loaded again; with no ad yet, one
        // is created for adUnitId with the failure count reset to 0.0. Once initialized it always
        // returns true, so true means a request was accepted, not that an ad loaded.
        if (!initialized) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] SDK not initial")
            return false
        }

        // Re-sending the pending ad lets a caller that loads after a load has already finished
        // still receive onLoaded; nothing is sent if pendingAd or the listener is null.
        if (appOpenAd != null && appOpenAd!!.isReady) {
            appOpenListener.listener = adListener

            val pending = appOpenListener.pendingAd
            val listener = appOpenListener.listener
            if (pending != null && listener != null) {
                listener.onLoaded(pending)
            }

            return true
        }

        // adUnitId is not compared, so a call with a different id still reloads the existing ad.
        if (appOpenAd != null) {
            appOpenListener.listener = adListener
            appOpenAd?.loadAd()
            return true
        }

        // The listener is set and attached before loadAd, so the first load callbacks reach it.
        appOpenListener.listener = adListener
        appOpenListener.failureCount = 0.0
        val ad = MaxAppOpenAd(adUnitId)
        appOpenAd = ad
        ad.setListener(appOpenListener)
        ad.loadAd()
        return true
    }

    /**
     * Returns false without requesting a load when the ad is not ready; placement may be null, and
     * userId is passed as custom data.
     */
    override fun showAppOpenAd(adUnitId: String, placement: String?): Boolean {
        if (!initialized) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] SDK not initial")
            return false
        }

        if (appOpenAd != null && appOpenAd!!.isReady) {
            appOpenAd?.showAd(placement, userId)
            return true
        } else {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] AppOpen Ad not ready")
            return false
        }
    }

    /**
     * Reports on the single app-open ad whatever adUnitId is given, and does not check
     * initialized.
     */
    override fun isReadyAppOpenAd(adUnitId: String): Boolean {
        return if (appOpenAd != null) {
            appOpenAd!!.isReady
        } else {
            false
        }
    }

    // =============================================================================================
    // Reward
    // =============================================================================================

    override fun loadRewardAd(adUnitId: String): Boolean {
        // Same three cases as loadAppOpenAd. On first creation it also records the launcher
        // activity under adUnitId for showRewardAd, and returns false if no activity is available.
        if (!initialized) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] SDK not initial")
            return false
        }

        if (rewardedAd != null && rewardedAd!!.isReady) {
            rewardListener.listener = adListener

            val pending = rewardListener.pendingAd
            val listener = rewardListener.listener
            if (pending != null && listener != null) {
                listener.onLoaded(pending)
            }

            return true
        }

        if (rewardedAd != null) {
            rewardListener.listener = adListener
            rewardedAd?.loadAd()
            return true
        }

        val activity = AppUtils.getLauncherActivity()
        if (activity == null) {
            LoggingService.getInstance().w(
                "ATHANA-AD",
                "[MaxAdServiceProvider] Failed to loadRewardAd. Not get activity"
            )
            return false
        }

        // The activity is recorded only on the create path. If a later call reloads the existing
        // ad under another id, that id never enters activityMap, and showRewardAd with it returns
        // false.
        activityMap[adUnitId] = activity
        (activity as? ComponentActivity)?.runOnUiThread {
            registerLifecycleObserver(activity, this@MaxAdServiceProvider)
        }

        rewardListener.listener = adListener
        rewardListener.failureCount = 0.0
        // Obtained through getInstance for the unit id rather than constructed like the other
        // formats.
        val ad = MaxRewardedAd.getInstance(adUnitId)
        rewardedAd = ad
        ad.setListener(rewardListener)
        ad.loadAd()
        return true
    }

    override fun showRewardAd(adUnitId: String, placement: String?): Boolean {
        if (!initialized) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] SDK not initial")
            return false
        }

        // Needs both a ready ad and the activity that loadRewardAd recorded for this same
        // adUnitId; that activity is handed to showAd.
        if (rewardedAd != null && rewardedAd!!.isReady) {
            val activity = activityMap[adUnitId]
            val ad = rewardedAd
            if (activity != null && ad != null) {
                ad.showAd(placement, userId, activity)
                return true
            } else {
                LoggingService.getInstance().w(
                    "ATHANA-AD",
                    "[MaxAdServiceProvider] Failed to showRewardAd. Not get activity"
                )
                return false
            }
        } else {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] Rewarded Ad not ready")
            return false
        }
    }

    /**
     * Ignores adUnitId and does not check initialized, like isReadyAppOpenAd.
     */
    override fun isReadyRewardAd(adUnitId: String): Boolean {
        return if (rewardedAd != null) {
            rewardedAd!!.isReady
        } else {
            false
        }
    }

    // =============================================================================================
    // Interstitial
    // =============================================================================================

    override fun loadInterstitialAd(adUnitId: String): Boolean {
        // Mirrors loadRewardAd, including recording the activity for adUnitId and the lifecycle
        // observer that drops interstitialAd when that activity is destroyed.
        if (!initialized) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] SDK not initial")
            return false
        }

        if (interstitialAd != null && interstitialAd!!.isReady) {
            interstitialListener.listener = adListener

            val pending = interstitialListener.pendingAd
            val listener = interstitialListener.listener
            if (pending != null && listener != null) {
                listener.onLoaded(pending)
            }

            return true
        }

        if (interstitialAd != null) {
            interstitialListener.listener = adListener
            interstitialAd?.loadAd()
            return true
        }

        val activity = AppUtils.getLauncherActivity()
        if (activity == null) {
            LoggingService.getInstance().w(
                "ATHANA-AD",
                "[MaxAdServiceProvider] Failed to loadInterstitialAd. Not get activity"
            )
            return false
        }

        activityMap[adUnitId] = activity
        (activity as? ComponentActivity)?.runOnUiThread {
            registerLifecycleObserver(activity, this@MaxAdServiceProvider)
        }

        interstitialListener.listener = adListener
        interstitialListener.failureCount = 0.0
        val ad = MaxInterstitialAd(adUnitId)
        interstitialAd = ad
        ad.setListener(interstitialListener)
        ad.loadAd()
        return true
    }

    override fun showInterstitialAd(adUnitId: String, placement: String?): Boolean {
        if (!initialized) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] SDK not initial")
            return false
        }

        // Readiness is checked before the activity lookup, so a not-ready ad logs "not ready" even
        // when no activity was recorded.
        if (interstitialAd == null || !interstitialAd!!.isReady) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] Interstitial Ad not ready")
            return false
        }

        // Present only if a first-time loadInterstitialAd ran with this same adUnitId.
        val activity = activityMap[adUnitId]
        val ad = interstitialAd
        if (activity == null || ad == null) {
            LoggingService.getInstance().w(
                "ATHANA-AD",
                "[MaxAdServiceProvider] Failed to showInterstitialAd. Not get activity"
            )
            return false
        }

        ad.showAd(placement, userId, activity)
        return true
    }

    /**
     * Ignores adUnitId and does not check initialized.
     */
    override fun isReadyInterstitialAd(adUnitId: String): Boolean {
        return if (interstitialAd != null) {
            interstitialAd!!.isReady
        } else {
            false
        }
    }

    // =============================================================================================
    // Banner
    // =============================================================================================

    override fun createBanner(adUnitId: String, placement: String?, alignment: AdAlignment, size: AdSize): Banner? {
        // Unlike the full-screen formats, each call builds a new MaxAdView and MaxBanner, so
        // several banners can exist at once. Returns null until init has finished, a launcher
        // activity exists and adViewContainer has been attached.
        if (!initialized) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] SDK not initial")
            return null
        }

        val activity = AppUtils.getLauncherActivity()
        if (activity == null) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] Failed to createBanner. Not get activity")
            return null
        }

        if (adViewContainer == null) {
            LoggingService.getInstance().w("ATHANA-AD", "[MaxAdServiceProvider] Failed to createBanner. adViewContainer not ready")
            return null
        }

        // The ANCHORED adaptive config is used whatever size is passed; size and alignment go only
        // to MaxBanner.
        val adaptiveBannerConfig = MaxAdViewConfiguration.builder()
            .setAdaptiveType(MaxAdViewConfiguration.AdaptiveType.ANCHORED)
            .build()

        val adView = MaxAdView(adUnitId, adaptiveBannerConfig).apply {
            // userId is copied in at creation, so a later setUserId does not reach this banner.
            val tempUserId = userId
            if (tempUserId != null) {
                setCustomData(tempUserId)
            }

            // These callbacks read adListener when each event fires, and MAX expand, collapse and
            // display events are dropped.
            setListener(object : MaxAdViewAdListener {
                override fun onAdExpanded(ad: MaxAd) {
                }

                override fun onAdCollapsed(ad: MaxAd) {
                }

                override fun onAdLoaded(ad: MaxAd) {
                    adListener?.onLoaded(ad.toProxyAd())
                }

                override fun onAdDisplayed(ad: MaxAd) {
                }

                override fun onAdHidden(ad: MaxAd) {
                    adListener?.onClosed(ad.toProxyAd())
                }

                override fun onAdClicked(ad: MaxAd) {
                    adListener?.onClick(ad.toProxyAd())
                }

                // A failed load has no MaxAd, so an error proxy ad is built from the unit id and
                // the banner format code.
                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                    adListener?.onLoadFailed(error.toErrorProxyAd(adUnitId, MaxAdFormat.BANNER.toFormatCode()),
                        MaxAdError(error))
                }

                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
                    adListener?.onDisplayFailed(ad.toProxyAd(), MaxAdError(error))
                }
            })

            // Banner onDisplayed is reported from this revenue callback, since onAdDisplayed above
            // does nothing.
            setRevenueListener { ad ->
                notifyRevenueDisplayed(this@MaxAdServiceProvider, ad)
            }

            setPlacement(placement)
        }

        // adViewContainer was checked for null above. show is called right after loadAd is
        // requested, without waiting for onAdLoaded.
        return MaxBanner(activity, alignment, size, adViewContainer!!, adView).apply {
            adView.loadAd()
            show()
        }
    }

    /**
     * Callbacks for the lazy listeners; each receives the provider explicitly instead of capturing
     * this.
     */
    companion object {

        /**
         * Clears the listener, so events after hiding reach no one until the next load sets it
         * again. With auto-load enabled it requests the next ad on the same instance.
         */
        private fun onAppOpenAdHidden(provider: MaxAdServiceProvider) {
            provider.appOpenListener.listener = null
            if (MaxSdkConfiguration.autoLoadNext) {
                LoggingService.getInstance().d("ATHANA-AD", "Preload AppOpen Ad")
                provider.appOpenAd?.loadAd()
            }
        }

        /**
         * Given to the listener as its reload action; it requests a new load without touching the
         * listener or the failure count.
         */
        private fun reloadAppOpenAd(provider: MaxAdServiceProvider) {
            provider.appOpenAd?.loadAd()
        }

        /**
         * The first lambda is the reload action and the second the hidden action, in constructor
         * order.
         */
        private fun createAppOpenListener(provider: MaxAdServiceProvider): CommonAdListener {
            return CommonAdListener(
                MaxAdFormat.APP_OPEN.toFormatCode(),
                { reloadAppOpenAd(provider) },
                { onAppOpenAdHidden(provider) },
            )
        }

        /**
         * Same as onAppOpenAdHidden, for rewardedAd. If the lifecycle observer has already
         * destroyed the ad, rewardedAd is null and nothing loads.
         */
        private fun onRewardedAdHidden(provider: MaxAdServiceProvider) {
            provider.rewardListener.listener = null
            if (MaxSdkConfiguration.autoLoadNext) {
                LoggingService.getInstance().d("ATHANA-AD", "Preload Rewarded Ad")
                provider.rewardedAd?.loadAd()
            }
        }

        private fun reloadRewardedAd(provider: MaxAdServiceProvider) {
            provider.rewardedAd?.loadAd()
        }

        /**
         * Built like the other formats but as a RewardAdListener, which keeps its own type.
         */
        private fun createRewardListener(provider: MaxAdServiceProvider): RewardAdListener {
            return RewardAdListener(
                { reloadRewardedAd(provider) },
                { onRewardedAdHidden(provider) },
            )
        }

        /**
         * Same as onAppOpenAdHidden, for interstitialAd.
         */
        private fun onInterstitialAdHidden(provider: MaxAdServiceProvider) {
            provider.interstitialListener.listener = null
            if (MaxSdkConfiguration.autoLoadNext) {
                LoggingService.getInstance().d("ATHANA-AD", "Preload Interstitial Ad")
                provider.interstitialAd?.loadAd()
            }
        }

        private fun reloadInterstitialAd(provider: MaxAdServiceProvider) {
            provider.interstitialAd?.loadAd()
        }

        /**
         * Same construction as createAppOpenListener, with the interstitial format code.
         */
        private fun createInterstitialListener(provider: MaxAdServiceProvider): CommonAdListener {
            return CommonAdListener(
                MaxAdFormat.INTERSTITIAL.toFormatCode(),
                { reloadInterstitialAd(provider) },
                { onInterstitialAdHidden(provider) },
            )
        }

        // destroys the rewarded and interstitial ads together with the activity they were loaded for
        private fun registerLifecycleObserver(activity: Activity, provider: MaxAdServiceProvider) {
            (activity as ComponentActivity).lifecycle.addObserver(object : DefaultLifecycleObserver {
                // After destroy, both ads are set to null and the activity is forgotten, so the
                // next load takes the create path and records an activity again instead of
                // reloading a destroyed ad.
                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    provider.rewardedAd?.destroy()
                    provider.rewardedAd = null
                    provider.interstitialAd?.destroy()
                    provider.interstitialAd = null
                    provider.activityMap.values.removeAll { it == activity }
                }
            })
        }

        /**
         * Used as the banner revenue listener, so onDisplayed fires once for each revenue event.
         */
        private fun notifyRevenueDisplayed(provider: MaxAdServiceProvider, ad: MaxAd) {
            provider.adListener?.onDisplayed(ad.toProxyAd())
        }

    }

}
