/*
 * Generic response envelope whose code 0 alone means success.
 */
package com.fenrilor.athana.core.data.remote.dto

import com.fenrilor.athana.core.data.remote.ErrorCode

data class ResultObj<T>(
    val code: Int = -1,
    val data: T? = null,
    val msg: String? = null,
){
    /**
     * Nullable, since a code may have no ErrorCode.
     */
    fun toErrorCode(): ErrorCode? {
        return ErrorCode.valueOfCode(code)
    }

    fun isSuccessful(): Boolean {
        return code == 0
    }
}
