package com.fenrilor.athana.core.service.ad

/**
 * 광고 서비스 사건 수신 리스너.
 */
interface AdServiceListener {
    /**
     * 광고 로드 완료 발생.
     */
    fun onLoaded(ad: ProxyAd)

    /**
     * 광고 로드 실패 발생.
     */
    fun onLoadFailed(ad: ProxyAd, error: AdError?)

    /**
     * 광고 화면 노출 시작.
     */
    fun onDisplayed(ad: ProxyAd)

    /**
     * 광고 표시 실패 발생.
     */
    fun onDisplayFailed(ad: ProxyAd, error: AdError?)

    /**
     * 설정된 보상 획득 (보상형 광고 전용).
     */
    fun onRewarded(ad: ProxyAd)

    /**
     * 광고 사용자 클릭 발생.
     */
    fun onClick(ad: ProxyAd)

    /**
     * 화면 노출 종료 혹은 상호작용 결과로 인한 닫힘 발생.
     */
    fun onClosed(ad: ProxyAd)
}
