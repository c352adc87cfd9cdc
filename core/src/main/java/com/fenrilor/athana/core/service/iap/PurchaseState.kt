package com.fenrilor.athana.core.service.iap

/**
 * 인앱결제 상태.
 */
enum class PurchaseState {
    /**
     * 결제 진행중
     */
    PENDING,

    /**
     * 결제 완료
     */
    PURCHASED,

    /**
     * 결제 에러
     */
    ERROR,

    /**
     * 결제취소
     */
    CANCEL,

    /**
     * 결제 복원
     */
    RESTORE
}
