package com.fenrilor.athana.core.service.ad

import com.fenrilor.athana.core.service.ServiceInitialConfig
import com.fenrilor.athana.core.service.ad.banner.Banner
import com.fenrilor.athana.core.service.errorRecord.ErrorRecorderService
import com.fenrilor.athana.core.service.logger.LoggingService
import com.fenrilor.athana.core.utils.LogTag
import java.util.ServiceLoader

/**
 * 광고 서비스(Facade).
 *
 * 서비스의 초기화([initialize]), 프로바이더 선택, 사용자 설정, 전면 광고(AppOpen/Interstitial/Reward)의
 * 로드/표시 및 배너 생성 관련 인터페이스를 제공합니다.
 *
 */
class AdService private constructor() {

    companion object {
        private var initialized = false

        /** 싱글톤 인스턴스 */
        @Volatile
        private var instance: AdService? = null

        /** 사용 가능한 광고 서비스 프로바이더 목록 */
        private val providers = mutableListOf<AdServiceProvider>()

        init {
            try {
                // Runs once, on first use of the companion. Providers loaded before a failure stay
                // in the list. With none, every call below becomes a no-op.
                providers.addAll(ServiceLoader.load(AdServiceProvider::class.java, ServiceInitialConfig.classLoader))
            } catch (e: Throwable) {
                LoggingService.getInstance().w(LogTag.TAG, "Failed to load AdServiceProvider", e)
                ErrorRecorderService.getInstance().recordError(e)
            }
        }

        /**
         * 서비스 공통 초기화.
         *
         * @param privacyGrant 개인정보 처리 전반에 대한 1st-Party 동의 여부
         * @param configs 프로바이더별 개별 설정 (선택 사항)
         *                key: provider 이름 (예: "admob"), value: 해당 프로바이더에 전달할 설정 Map
         */
        @JvmStatic
        @JvmOverloads
        fun initialize(privacyGrant: Boolean, configs: Map<String, Map<String, Any>>? = null) {
            // The flag is set before any provider runs, so every later call is ignored, even one
            // with other configs or after a provider failed to init.
            if (initialized) return
            initialized = true

            providers.forEach { provider ->
                try {
                    // 설정 맵에서 해당 프로바이더의 설정을 추출 (프로바이더 이름을 소문자로 변환하여 조회)
                    val providerConfig = configs?.get(provider.providerName().lowercase())
                    // Config keys must be lowercase to match. A provider without an entry gets
                    // null.
                    provider.init(privacyGrant, providerConfig)
                } catch (e: Exception) {
                    LoggingService.getInstance().e(LogTag.TAG, "Failed to init AdServiceProvider($provider)", e)
                    ErrorRecorderService.getInstance().recordError(e)
                }
            }
        }

        /** 싱글톤 인스턴스 조회 */
        @JvmStatic
        fun getInstance(): AdService {
            // Double-checked locking on the volatile field creates one instance even with
            // concurrent first calls.
            return instance ?: synchronized(this) {
                instance ?: AdService().also { instance = it }
            }
        }
    }

    private var selectedProvider: String? = null

    /**
     * 사용할 광고 서비스 프로바이더를 선택합니다.
     * @param name 프로바이더 이름 (예: "admob")
     */
    fun selectProvider(name: String) {
        // An empty name keeps the current selection. The name is not checked until getProvider
        // runs.
        if (name.isEmpty()) return
        selectedProvider = name
        LoggingService.getInstance().d(LogTag.TAG, "Selected Ad Provider by $name")
    }

    /**
     * 현재 선택된 프로바이더 인스턴스 조회.
     */
    private fun getProvider(): AdServiceProvider? {
        if (providers.isEmpty()) {
            LoggingService.getInstance().w(LogTag.TAG, "Ad Providers is empty")
            return null
        }
        val targetName = selectedProvider

        // 선택된 프로바이더가 없다면 첫 번째 것을 반환
        if (targetName.isNullOrEmpty()) return providers.first()

        // Matching ignores case here, unlike the config lookup. An unknown name returns null
        // instead of falling back to the first provider, so calls return false or do nothing.
        val provider = providers.firstOrNull { it.providerName().equals(targetName, ignoreCase = true) }
        if (provider == null) {
            LoggingService.getInstance().w(LogTag.TAG, "Ad Provider($targetName) not found")
        }
        return provider
    }

    /**
     * Athana 서비스에서 사용하는 사용자 고유 ID를 설정합니다.
     * @param userId 사용자 식별자
     */
    fun setUserId(userId: String) {
        // The value is dropped without notice when no provider is found.
        getProvider()?.setUserId(userId)
    }

    /**
     * 유저 고유 ID를 설정합니다.
     * @param customUserId 유저 식별자
     */
    fun setCustomUserId(customUserId: String) {
        getProvider()?.setCustomUserId(customUserId)
    }

    /**
     * 광고 요청에 사용될 수동 파라미터를 추가합니다.
     * @param params 파라미터 key/value
     */
    fun setExtraParam(params: Map<String, String>) {
        getProvider()?.setExtraParam(params)
    }

    /**
     * 광고 관련 정보 수신 리스너를 설정합니다.
     * @param listener 광고 수명 주기 및 보상 정보를 수신할 리스너
     */
    fun setAdListener(listener: AdServiceListener?) {
        // Every provider gets the listener, not just the selected one, so it stays set after a
        // later selectProvider call. Null is passed on as is.
        providers.forEach { provider ->
            provider.setAdListener(listener)
        }
    }

    /**
     * 앱 오픈 광고를 로드합니다.
     * @param adUnitId 광고 유닛 ID
     * @return 로드 요청 정상 여부
     */
    fun loadAppOpenAd(adUnitId: String): Boolean {
        val provider = getProvider() ?: return false

        LoggingService.getInstance().i(LogTag.TAG, "load AppOpen AD")
        // The provider's own result is dropped, so true only means a provider was found.
        provider.loadAppOpenAd(adUnitId)
        return true
    }

    /**
     * 앱 오픈 광고를 화면에 표시합니다.
     * @param adUnitId 광고 유닛 ID
     * @param placement 광고 배치 식별용 이름
     * @return 표시 요청 정상 여부
     */
    fun showAppOpenAd(adUnitId: String, placement: String?): Boolean {
        val provider = getProvider() ?: return false

        LoggingService.getInstance().i(LogTag.TAG, "show AppOpen AD")
        provider.showAppOpenAd(adUnitId, placement)
        return true
    }

    /**
     * 앱 오픈 광고 로드 완료 여부를 확인합니다.
     */
    fun isReadyAppOpenAd(adUnitId: String): Boolean {
        // This is also false when no provider is available, which looks the same as not loaded.
        return getProvider()?.isReadyAppOpenAd(adUnitId) ?: false
    }

    /**
     * 보상형 전면 광고를 로드합니다.
     * @param adUnitId 광고 유닛 ID
     */
    fun loadRewardAd(adUnitId: String): Boolean {
        val provider = getProvider() ?: return false

        LoggingService.getInstance().i(LogTag.TAG, "load Rewarded AD")
        provider.loadRewardAd(adUnitId)
        return true
    }

    /**
     * 보상형 전면 광고를 화면에 표시합니다.
     * @param adUnitId 광고 유닛 ID
     * @param placement 광고 배치 식별용 이름
     */
    fun showRewardAd(adUnitId: String, placement: String?): Boolean {
        val provider = getProvider() ?: return false

        LoggingService.getInstance().i(LogTag.TAG, "show Rewarded AD")
        provider.showRewardAd(adUnitId, placement)
        return true
    }

    /**
     * 보상형 전면 광고 로드 완료 여부를 확인합니다.
     */
    fun isReadyRewardAd(adUnitId: String): Boolean {
        return getProvider()?.isReadyRewardAd(adUnitId) ?: false
    }

    /**
     * 전면 광고를 로드합니다.
     * @param adUnitId 광고 유닛 ID
     */
    fun loadInterstitialAd(adUnitId: String): Boolean {
        val provider = getProvider() ?: return false

        LoggingService.getInstance().i(LogTag.TAG, "load Interstitial AD")
        provider.loadInterstitialAd(adUnitId)
        return true
    }

    /**
     * 전면 광고를 화면에 표시합니다.
     * @param adUnitId 광고 유닛 ID
     * @param placement 광고 배치 식별용 이름
     */
    fun showInterstitialAd(adUnitId: String, placement: String?): Boolean {
        val provider = getProvider() ?: return false

        LoggingService.getInstance().i(LogTag.TAG, "show Interstitial AD")
        provider.showInterstitialAd(adUnitId, placement)
        return true
    }

    /**
     * 전면 광고 로드 완료 여부를 확인합니다.
     */
    fun isReadyInterstitialAd(adUnitId: String): Boolean {
        return getProvider()?.isReadyInterstitialAd(adUnitId) ?: false
    }

    /**
     * 배너를 생성합니다.
     * @param adUnitId 광고 유닛 ID
     * @param placement 광고 배치 식별용 이름
     * @param alignment Banner 광고 배치 기준 방향, `START/END` 네이밍을 사용하여 LTR/RTL 레이아웃 방향에 따른 자동 반전을 허용
     * @param size 배너 광고 크기
     * @return 생성된 배너, 사용 가능한 프로바이더가 없으면 null
     */
    fun createBanner(
        adUnitId: String,
        placement: String?,
        alignment: AdAlignment,
        size: AdSize
    ): Banner? {
        return getProvider()?.createBanner(adUnitId, placement, alignment, size)
    }
}
