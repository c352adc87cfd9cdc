package com.fenrilor.athana.core.service.exception

/**
 * SDK 미초기화 예외.
 *
 * @constructor 예외를 초기화합니다.
 * @param message 예외 기본 메시지.
 * @param error 원인이 되는 예외.
 */
class SDKNotInitializationException @JvmOverloads constructor(
    message: String? = null, error: Throwable? = null
) : Exception(message ?: "SDKNotInitializationException", error)
