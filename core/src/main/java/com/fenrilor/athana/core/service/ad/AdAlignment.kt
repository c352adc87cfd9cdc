package com.fenrilor.athana.core.service.ad

/**
 * Banner 광고 배치 기준 방향.
 *
 * 'START/END' 네이밍을 사용하여 LTR/RTL 레이아웃 방향에 따른 자동 반전을 허용합니다.
 * - LTR: [START] = 왼쪽, [END] = 오른쪽
 * - RTL: [START] = 오른쪽, [END] = 왼쪽
 */
enum class AdAlignment {
    /** 상단 영역, 가로 시작 방향(혹은 왼쪽) 정렬 */
    TOP_START,

    /** 상단 영역, 가로 가운데 정렬 */
    TOP_CENTER,

    /** 상단 영역, 가로 종료 방향(혹은 오른쪽) 정렬 */
    TOP_END,

    /** 하단 영역, 가로 시작 방향(혹은 왼쪽) 정렬 */
    BOTTOM_START,

    /** 하단 영역, 가로 가운데 정렬 */
    BOTTOM_CENTER,

    /** 하단 영역, 가로 종료 방향(혹은 오른쪽) 정렬 */
    BOTTOM_END
}
