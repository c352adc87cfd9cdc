package com.fenrilor.athana.core.service.ad

/**
 * 광고 사건 및 수익 정보를 담는 데이터 클래스.
 *
 * @property type 광고 형식
 * @property classify 광고 분류(제공 기업, Mediation 등)
 * @property platform 광고 플랫폼(Admob, Applovin, Unity-Ads 등)
 * @property source 광고 소재지(광고주)
 * @property adUnitId 광고 식별자
 * @property placement 광고 배치 식별용 이름
 * @property currency 수익 통화 단위
 * @property revenue 광고 게재 수익 금액
 * @property revenuePrecision 수익 데이터 신뢰도(Precision)
 */
data class ProxyAd(
    val type: Int,
    val classify: Int,
    val platform: String,
    val source: String,
    val adUnitId: String,
    val placement: String?,
    val currency: String,
    val revenue: Double,
    val revenuePrecision: String?
) {
    /** 
     * 광고 형식 Enum 값 
     *
     * type is read as an AdType ordinal: 2 gives Banner, while -1 or 6 gives Unknown.
     * Reordering AdType changes this mapping.
     */
    val adType: AdType
        get() = if (type >= 0 && type < AdType.entries.size)
            AdType.entries[type] else AdType.Unknown
}
