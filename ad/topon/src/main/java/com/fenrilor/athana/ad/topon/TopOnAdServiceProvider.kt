/*
 * Connects the ATSDK ad library to AdServiceProvider for app-open (splash), rewarded, interstitial
 * and banner ads. init applies configuration, starts the SDK, lays two hidden full-screen
 * containers over the launcher activity and then preloads the configured ads. Each full-screen
 * type keeps a single ad object and a single wrapper listener. loadX creates them on first use and
 * reuses them afterwards. showX needs isAdReady, and the close handler detaches the service
 * listener and may reload. Revenue callbacks from every type are forwarded to the service listener
 * as onDisplayed, and placementParams collects user values that are attached to each placement
 * when it is first set up.
 */
package com.fenrilor.athana.ad.topon

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.ATShowConfig
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.splashad.api.ATSplashAd
import com.fenrilor.athana.ad.topon.banner.TopOnBanner
import com.fenrilor.athana.ad.topon.ktx.toProxyAd
import com.fenrilor.athana.ad.topon.listener.AppOpenAdListener
import com.fenrilor.athana.ad.topon.listener.BannerAdListener
import com.fenrilor.athana.ad.topon.listener.InterstitialAdListener
import com.fenrilor.athana.ad.topon.listener.RewardAdListener
import com.fenrilor.athana.common.AppUtils
import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdServiceListener
import com.fenrilor.athana.core.service.ad.AdServiceProvider
import com.fenrilor.athana.core.service.ad.AdSize
import com.fenrilor.athana.core.service.ad.AdType
import com.fenrilor.athana.core.service.ad.banner.Banner
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.SdkEventUtils

class TopOnAdServiceProvider: AdServiceProvider {
    override fun providerName() = "topon"

    /**
     * Only one instance per full-screen type is kept. Once created, load, show and isReady act on
     * it whatever adUnitId is passed later.
     */
    private var splashAd          : ATSplashAd?         = null
    private var rewardVideoAd     : ATRewardVideoAd?    = null
    private var interstitialAd    : ATInterstitial?     = null

    /**
     * Service-level listener. Each wrapper listener gets it on every load call and loses it on
     * close, so callbacks reach it only between a load and the next close.
     */
    private var adListener              : AdServiceListener?      = null

    private var rewardAdListener        : RewardAdListener?       = null
    private var appOpenAdListener       : AppOpenAdListener?      = null
    private var interstitialAdListener  : InterstitialAdListener? = null
    private var bannerAdListener        : BannerAdListener?       = null

    /**
     * Shared key/value map handed to ATSDK.initPlacementCustomMap when a placement is set up.
     * Values must be set before the load or createBanner call that should carry them.
     */
    private val placementParams = HashMap<String, String>()

    /**
     * Does nothing when no application context exists, so nothing is configured or preloaded. A
     * null or empty config keeps whatever TopOnSdkConfiguration already holds.
     */
    override fun init(privacyGrant: Boolean, config: Map<String, Any>?) {
        val context = AppUtils.appContext()
        if ( context == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] SDK not initial")
            return
        }

        if ( !config.isNullOrEmpty() ) {
            TopOnSdkConfiguration.initializeForMap( config )
        }

        // setup
        ATSDK.setNetworkLogDebug(TopOnSdkConfiguration.debug)
        // init sdk
        ATSDK.init( context, TopOnSdkConfiguration.appId, TopOnSdkConfiguration.sdkKey )

        // start
        ATSDK.start()

        LoggingService.getInstance().i(LOG_TAG, "[TopOnAdServiceProvider] TopOn initialized")

        SdkEventUtils.sendComponentStartStatus("topon")

        // create ad view container
        val launcherActivity = AppUtils.getLauncherActivity()
        if ( launcherActivity == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] Failed to set adViewContainer. Not get activity")
        } else {
            bannerContainer = FrameLayout(launcherActivity)
            bannerContainer?.setBackgroundColor( Color.TRANSPARENT )
            bannerContainer?.visibility = View.GONE
            bannerContainer?.isClickable = false
            bannerContainer?.let {
                launcherActivity.addContentView(it, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
            splashContainer = FrameLayout(launcherActivity)
            splashContainer?.setBackgroundColor( Color.TRANSPARENT )
            splashContainer?.visibility = View.GONE
            splashContainer?.isClickable = false
            splashContainer?.let {
                launcherActivity.addContentView(it, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
        }

        // preload ad
        if ( TopOnSdkConfiguration.preloadAds.isNotEmpty() ) {
            LoggingService.getInstance().i(LOG_TAG, "[TopOnAdServiceProvider] start preload")
        }

        // Each configured (AdType, adUnitId) entry is preloaded through the public load methods.
        // Banner and any other type are skipped, since banners are loaded only in createBanner.
        for ((adType, adUnitId) in TopOnSdkConfiguration.preloadAds) {
            when (adType) {
                AdType.Rewarded -> loadRewardAd(adUnitId)
                AdType.Interstitial -> loadInterstitialAd(adUnitId)
                AdType.AppOpen -> loadAppOpenAd(adUnitId)
                else -> Unit
            }
        }
    }

    /**
     * The same id is stored under both user_id and user_number. Repeated calls overwrite the
     * earlier value.
     */
    override fun setUserId(userId: String) {
        placementParams["user_id"] = userId
        placementParams["user_number"] = userId
    }

    override fun setCustomUserId(customUserId: String) {
        placementParams["custom_user_id"] = customUserId
    }

    override fun setExtraParam(params: Map<String, String>) {
        // putAll overwrites existing keys, so extra params can replace user_id or custom_user_id
        // set earlier.
        placementParams.putAll( params )
    }

    override fun setAdListener(adListener: AdServiceListener?) {
        this.adListener = adListener
    }

    // AppOpen Ad
    private var splashContainer: FrameLayout? = null

    private fun preloadSplashAd( provider: TopOnAdServiceProvider ) = provider.splashAd?.loadAd()

    /**
     * Runs from the second lambda given to AppOpenAdListener. It clears and hides the container,
     * then detaches the service listener so later SDK callbacks are not forwarded until
     * loadAppOpenAd reattaches it. With autoLoadNext it starts the next load on the same splash
     * object.
     */
    private fun onAppOpenClosed( provider: TopOnAdServiceProvider ) {
        provider.splashContainer?.removeAllViews()
        provider.splashContainer?.visibility = View.GONE

        provider.appOpenAdListener?.listener = null
        if ( TopOnSdkConfiguration.autoLoadNext ) {
            LoggingService.getInstance().d(LOG_TAG, "Preload AppOpen Ad")
            provider.splashAd?.loadAd()
        }
    }

    private fun onAppOpenDisplayed( provider: TopOnAdServiceProvider, adInfo: ATAdInfo ) {
        provider.adListener?.onDisplayed(adInfo.toProxyAd())
    }

    /**
     * Must run on the UI thread because it changes view visibility and children. Old children are
     * removed before the SDK is given the container, and adShowConfig is null when no scenario was
     * passed.
     */
    private fun showSplashAd( provider: TopOnAdServiceProvider, activity: Activity, adShowConfig: ATShowConfig? ) {
        provider.splashContainer?.visibility = View.VISIBLE
        provider.splashContainer?.removeAllViews()
        // load or show
        provider.splashAd?.show(activity, provider.splashContainer, null, adShowConfig)
    }

    /**
     * Has three paths. If an ad is already ready, the loaded callback is replayed at once with no
     * network request. If an ad object exists but is not ready, it reloads. Otherwise a listener
     * and splash object are built against the launcher activity. Returning true means a load was
     * started or replayed, not that an ad loaded.
     */
    override fun loadAppOpenAd( adUnitId: String ):Boolean {
        val context = AppUtils.appContext()
        if ( context == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] SDK not initial")
            return false
        }

        if ( splashAd != null && splashAd?.isAdReady() == true ) {
            appOpenAdListener?.listener = adListener
            appOpenAdListener?.onAdLoaded(true)
            return true
        } else if ( splashAd != null ) {
            appOpenAdListener?.listener = adListener
            // load ad
            splashAd?.loadAd()
            return true
        }

        val launcherActivity = AppUtils.getLauncherActivity()
        if ( launcherActivity == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] Failed to get Launcher Activity")
            return false
        }

        // The first lambda reloads the splash ad and the second runs the close handling. Both
        // reach this provider through the captured this.
        appOpenAdListener = AppOpenAdListener(adUnitId,
            {
                preloadSplashAd( this )
            },
            {
                onAppOpenClosed( this )
            })

        appOpenAdListener?.listener = adListener

        // init placement
        ATSDK.initPlacementCustomMap(adUnitId, placementParams)

        // Create AppOpen ad
        val splashAd = ATSplashAd(launcherActivity, adUnitId, null)
        this.splashAd = splashAd

        splashAd.setAdListener( appOpenAdListener )
        // Revenue events are what get reported as onDisplayed to the service listener.
        splashAd.setAdRevenueListener { adInfo ->
            onAppOpenDisplayed( this, adInfo )
        }

        // load or show
        splashAd.loadAd()
        return true
    }

    /**
     * Returns false without showing when the splash is missing or not ready. Otherwise the show is
     * posted to the UI thread and true is returned before it runs, so a later display failure is
     * not reflected in the result.
     */
    override fun showAppOpenAd( adUnitId: String, scenarioId: String? ):Boolean {
        val context = AppUtils.appContext()
        if ( context == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] SDK not initial")
            return false
        }

        if ( splashAd == null || splashAd?.isAdReady() == false ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] AppOpen Ad not ready")
            return false
        }

        val launcherActivity = AppUtils.getLauncherActivity()
        if ( launcherActivity == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] Failed to get Launcher Activity")
            return false
        }

        // The optional show config is carried into the UI-thread lambda. It stays null for a null
        // or empty scenarioId.
        var adShowConfig: ATShowConfig? = null
        if ( !scenarioId.isNullOrEmpty() ) {
            adShowConfig = ATShowConfig.Builder()
                .scenarioId(scenarioId)
                .build()
        }

        launcherActivity.runOnUiThread {
            showSplashAd( this, launcherActivity, adShowConfig )
        }
        return true
    }

    override fun isReadyAppOpenAd( adUnitId: String ):Boolean {
        return splashAd?.isAdReady() == true
    }

    // Rewarded
    private fun preloadRewardAd( provider: TopOnAdServiceProvider ) = provider.rewardVideoAd?.load()

    /**
     * Same pattern as onAppOpenClosed but with no container to clear: detach the service listener,
     * then reload only when autoLoadNext is set.
     */
    private fun onRewardClosed( provider: TopOnAdServiceProvider ) {
        provider.rewardAdListener?.listener = null
        if ( TopOnSdkConfiguration.autoLoadNext ) {
            LoggingService.getInstance().d(LOG_TAG, "Preload Rewarded Ad")
            provider.rewardVideoAd?.load()
        }
    }

    private fun onRewardDisplayed( provider: TopOnAdServiceProvider, adInfo: ATAdInfo ) {
        provider.adListener?.onDisplayed(adInfo.toProxyAd())
    }

    /**
     * Mirrors loadAppOpenAd. A ready ad replays onRewardedVideoAdLoaded and an existing unready
     * one reloads. A new ad is built from the application context, not the launcher activity, so
     * unlike app-open and interstitial no activity is required to load.
     */
    override fun loadRewardAd( adUnitId: String ):Boolean {
        val context = AppUtils.appContext()
        if ( context == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] SDK not initial")
            return false
        }

        if ( rewardVideoAd != null && rewardVideoAd?.isAdReady() == true ) {
            rewardAdListener?.listener = adListener
            rewardAdListener?.onRewardedVideoAdLoaded()
            return true
        } else if ( rewardVideoAd != null ) {
            rewardAdListener?.listener = adListener
            // load ad
            rewardVideoAd?.load()
            return true
        }

        // init placement
        ATSDK.initPlacementCustomMap(adUnitId, placementParams)

        rewardAdListener = RewardAdListener( adUnitId,
            {
                preloadRewardAd( this )
            },
            {
                onRewardClosed(this)
            })

        rewardAdListener?.listener = adListener

        // Create reward ad
        val rewardVideoAd = ATRewardVideoAd(context, adUnitId)
        this.rewardVideoAd = rewardVideoAd

        rewardVideoAd.setAdListener( rewardAdListener )
        rewardVideoAd.setAdRevenueListener { adInfo ->
            onRewardDisplayed( this, adInfo )
        }

        // load ad
        rewardVideoAd.load()
        return true
    }

    /**
     * The launcher activity is still required here because show needs an Activity. A null or empty
     * scenarioId passes a null config.
     */
    override fun showRewardAd( adUnitId: String, scenarioId: String? ): Boolean {
        val context = AppUtils.appContext()
        if ( context == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] SDK not initial")
            return false
        }

        if ( rewardVideoAd == null || rewardVideoAd?.isAdReady() == false ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] Rewarded Ad not ready")
            return false
        }

        val launcherActivity = AppUtils.getLauncherActivity()
        if ( launcherActivity == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] Failed to get Launcher Activity")
            return false
        }

        var adShowConfig: ATShowConfig? = null
        if ( !scenarioId.isNullOrEmpty() ) {
            adShowConfig = ATShowConfig.Builder()
                .scenarioId(scenarioId)
                .build()
        }

        // Called on the current thread, unlike app-open, which posts to the UI thread.
        rewardVideoAd?.show(launcherActivity, adShowConfig)
        return true
    }

    override fun isReadyRewardAd( adUnitId: String ): Boolean {
        return rewardVideoAd?.isAdReady() == true
    }

    // Interstitial
    private fun preloadInterstitialAd( provider: TopOnAdServiceProvider ) = provider.interstitialAd?.load()

    /**
     * Detaches the service listener and optionally reloads the same interstitial object, matching
     * the rewarded close handling.
     */
    private fun onInterstitialClosed( provider: TopOnAdServiceProvider ) {
        provider.interstitialAdListener?.listener = null
        if ( TopOnSdkConfiguration.autoLoadNext ) {
            LoggingService.getInstance().d(LOG_TAG, "Preload Interstitial Ad")
            provider.interstitialAd?.load()
        }
    }

    private fun onInterstitialDisplayed( provider: TopOnAdServiceProvider, adInfo: ATAdInfo ) {
        provider.adListener?.onDisplayed(adInfo.toProxyAd())
    }

    /**
     * Same three paths as loadRewardAd. A new ad needs the launcher activity and fails with false
     * if none exists. For rewarded ads the placement map is also set before the listener is built.
     */
    override fun loadInterstitialAd( adUnitId: String ):Boolean {
        val context = AppUtils.appContext()
        if ( context == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] SDK not initial")
            return false
        }

        if ( interstitialAd != null && interstitialAd?.isAdReady() == true ) {
            interstitialAdListener?.listener = adListener
            interstitialAdListener?.onInterstitialAdLoaded()
            return true
        } else if ( interstitialAd != null ) {
            interstitialAdListener?.listener = adListener
            // load ad
            interstitialAd?.load()
            return true
        }

        val launcherActivity = AppUtils.getLauncherActivity()
        if ( launcherActivity == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] Failed to get Launcher Activity")
            return false
        }

        interstitialAdListener = InterstitialAdListener( adUnitId,
            {
                preloadInterstitialAd( this )
            },
            {
                onInterstitialClosed( this )
            })

        // init placement
        ATSDK.initPlacementCustomMap(adUnitId, placementParams)

        interstitialAdListener?.listener = adListener

        // Create Interstitial ad
        val interstitialAd = ATInterstitial(launcherActivity, adUnitId)
        this.interstitialAd = interstitialAd

        interstitialAd.setAdListener( interstitialAdListener )
        interstitialAd.setAdRevenueListener { adInfo ->
            onInterstitialDisplayed( this, adInfo )
        }

        // load ad
        interstitialAd.load()
        return true
    }

    /**
     * Ready check first, then activity lookup, then an optional scenario config; any failed step
     * returns false without showing.
     */
    override fun showInterstitialAd( adUnitId: String, scenarioId: String? ): Boolean {
        val context = AppUtils.appContext()
        if ( context == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] SDK not initial")
            return false
        }

        if ( interstitialAd == null || interstitialAd?.isAdReady() == false ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] Interstitial Ad not ready")
            return false
        }

        val launcherActivity = AppUtils.getLauncherActivity()
        if ( launcherActivity == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] Failed to get Launcher Activity")
            return false
        }

        var adShowConfig: ATShowConfig? = null
        if ( !scenarioId.isNullOrEmpty() ) {
            adShowConfig = ATShowConfig.Builder()
                .scenarioId(scenarioId)
                .build()
        }

        interstitialAd?.show(launcherActivity, adShowConfig)
        return true
    }

    override fun isReadyInterstitialAd( adUnitId: String ): Boolean {
        return interstitialAd?.isAdReady() == true
    }

    // Banner
    private var bannerContainer: FrameLayout? = null

    private fun onBannerDisplayed( provider: TopOnAdServiceProvider, adInfo: ATAdInfo ) {
        provider.adListener?.onDisplayed(adInfo.toProxyAd())
    }

    /**
     * Each call builds a fresh listener and ATBannerView, replacing bannerAdListener, and starts
     * loading and showing at once. The caller owns the returned TopOnBanner. Null comes back when
     * there is no context, no launcher activity or no container from init.
     */
    override fun createBanner(
        adUnitId: String,
        scenarioId: String?,
        alignment: AdAlignment,
        size: AdSize
    ): Banner? {
        val context = AppUtils.appContext()
        if ( context == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] SDK not initial")
            return null
        }
        val launcherActivity = AppUtils.getLauncherActivity()
        if ( launcherActivity == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] Failed to createBanner. Not get activity")
            return null
        }

        if ( bannerContainer == null ) {
            LoggingService.getInstance().w(LOG_TAG, "[TopOnAdServiceProvider] Failed to createBanner. adViewContainer not ready")
            return null
        }

        // init placement
        ATSDK.initPlacementCustomMap(adUnitId, placementParams)

        bannerAdListener = BannerAdListener(adUnitId)
        bannerAdListener?.listener = adListener

        val bannerView = ATBannerView(launcherActivity)
        bannerView.setPlacementId(adUnitId)
        // Banner revenue is reported as onDisplayed, the same as the full-screen types.
        bannerView.setAdRevenueListener { adInfo ->
            onBannerDisplayed( this, adInfo )
        }
        bannerView.setBannerAdListener( bannerAdListener )

        // The container was checked for null above in this call.
        val banner = TopOnBanner(launcherActivity, alignment, size, bannerContainer!!, bannerView)
        // load
        bannerView.loadAd()
        // show is called right after loadAd starts, without waiting for a load callback.
        banner.show()
        // return
        return banner
    }

    companion object {
        /**
         * Tag shared by every log line from this provider.
         */
        private const val LOG_TAG = "ATHANA-AD"
    }
}
