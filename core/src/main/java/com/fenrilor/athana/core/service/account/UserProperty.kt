/*
 * Optional profile details for an account; @JvmOverloads lets Java callers pass only the leading
 * fields.
 */
package com.fenrilor.athana.core.service.account

data class UserProperty @JvmOverloads constructor(

    val nickname: String? = null,
    val email: String? = null,
    val phone: String? = null,

    val avatarUrl: String? = null,

    val extra: Map<String, Any?>? = null

)
