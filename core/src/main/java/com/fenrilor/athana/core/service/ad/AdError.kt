package com.fenrilor.athana.core.service.ad

/**
 * 광고 에러 정보 규약(Interface).
 */
interface AdError {
    /** 고정 에러 코드 */
    val code: Int

    /** 고정 에러 이름 */
    val message: String

    /** 네트워크 고유 에러 코드 */
    val networkErrorCode: Int

    /** 네트워크 고유 에러 메시지 */
    val networkErrorMessage: String
}
