package com.fenrilor.athana.core.service.ad

/**
 * 광고 형식 분류.
 */
enum class AdType {
    /** 알 수 없는 형식 */
    Unknown,

    /** 보상형 전면 광고 */
    Rewarded,

    /** 배너 광고 */
    Banner,

    /** 네이티브 광고 */
    Native,

    /** 전면 광고 */
    Interstitial,

    /** 앱 오픈 광고 */
    AppOpen
}
