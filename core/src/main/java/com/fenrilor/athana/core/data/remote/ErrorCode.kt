/*
 * Names the numeric result codes the server returns; valueOfCode returns the first entry whose
 * code matches, or null when none does.
 */
package com.fenrilor.athana.core.data.remote

enum class ErrorCode(val code: Int) {
    SUCCESS(0),

    SERVER_ERROR(40_000),

    REQUEST_PARAM_ERROR(40_001),

    /**
     * 错误的凭证（参数异常，数据来源可信度不足、参数错误、签名错误）
     */
    INVALID_CREDENTIALS(40_002),

    REQUEST_TOO_MANY(40_003),

    REQUEST_BODY_EMPTY(40_004),

    REQUEST_BODY_TOO_LARGE(40_005),

    REQUEST_USER_TOKEN_ERROR(40_015),//用户令牌错误，请用户重新登陆

    ;

    companion object {
        @JvmStatic
        fun valueOfCode(code: Int) = entries.firstOrNull { it.code == code }
    }
}
