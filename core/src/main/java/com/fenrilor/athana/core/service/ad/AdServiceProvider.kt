package com.fenrilor.athana.core.service.ad

import com.fenrilor.athana.core.service.ad.banner.Banner

/**
 * 광고 서비스 플러그인 확장 규약.
 *
 * ServiceLoader 체계를 통해 가변적으로 로드되며, Admob 등 각 광고 사업자와
 * 연결되기 위한 인터페이스입니다. 모든 광고 형식별 로드/표시, 보상 수신 및 배너 생성을 제공합니다.
 *
 */
interface AdServiceProvider {
    /** 프로바이더 식별 이름 */
    fun providerName(): String

    /**
     * 광고 서비스 초기화.
     * 권한 및 프로바이더별 전용 설정을 수신합니다.
     *
     * @param privacyGrant 개인정보 처리 전반에 대한 1st-Party 동의 여부
     * @param config 프로바이더별 설정 정보 (선택 사항)
     */
    fun init(privacyGrant: Boolean, config: Map<String, Any>?)

    /**
     * 사용자 고유 식별자 설정.
     */
    fun setUserId(userId: String)

    /**
     * 유저 고유 ID를 설정합니다.
     * @param customUserId 유저 식별자
     */
    fun setCustomUserId(customUserId: String)

    /**
     * 광고 요청에 사용될 수동 파라미터 추가.
     */
    fun setExtraParam(params: Map<String, String>)

    /**
     * 광고 이벤트를 수신할 리스너 설정.
     */
    fun setAdListener(listener: AdServiceListener?)

    /**
     * 앱 오픈 광고 로드 요청.
     *
     * @param adUnitId 광고 식별자
     * @return 로드 요청 처리 성공 여부
     */
    fun loadAppOpenAd(adUnitId: String): Boolean

    /**
     * 앱 오픈 광고 전체 화면 표시 요청.
     *
     * @param adUnitId 광고 식별자
     * @param placement 광고 배치 식별용 이름
     * @return 표시 요청 처리 성공 여부
     */
    fun showAppOpenAd(adUnitId: String, placement: String?): Boolean

    /**
     * 앱 오픈 광고 로드 완료 여부 확인.
     */
    fun isReadyAppOpenAd(adUnitId: String): Boolean

    /**
     * 보상형 광고 로드 요청.
     */
    fun loadRewardAd(adUnitId: String): Boolean

    /**
     * 보상형 광고 전체 화면 표시 요청.
     */
    fun showRewardAd(adUnitId: String, placement: String?): Boolean

    /**
     * 보상형 광고 로드 완료 여부 확인.
     */
    fun isReadyRewardAd(adUnitId: String): Boolean

    /**
     * 전면 광고 로드 요청.
     */
    fun loadInterstitialAd(adUnitId: String): Boolean

    /**
     * 전면 광고 전체 화면 표시 요청.
     */
    fun showInterstitialAd(adUnitId: String, placement: String?): Boolean

    /**
     * 전면 광고 로드 완료 여부 확인.
     */
    fun isReadyInterstitialAd(adUnitId: String): Boolean

    /**
     * 배너 생성 및 반환.
     */
    fun createBanner(
        adUnitId: String,
        placement: String?,
        alignment: AdAlignment,
        size: AdSize
    ): Banner?
}
