package com.fenrilor.athana.core.service.iap

/**
 * 스토어 요청 응답 리스너 인터페이스.
 *
 * @param T 응답 데이터 타입.
 */
interface StoreRequestListener<T> {

    /**
     * 요청 성공 시 호출됩니다.
     *
     * @param result 응답 데이터.
     */
    fun onResponse(result: T)

    /**
     * 요청 실패 시 호출됩니다.
     *
     * @param error 발생한 예외.
     */
    fun onError(error: Throwable?)
}
