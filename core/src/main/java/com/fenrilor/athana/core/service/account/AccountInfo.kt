/*
 * Signed-in account state from a provider; userId and accessToken stay mutable after construction.
 */
package com.fenrilor.athana.core.service.account

data class AccountInfo (

    var userId: Long = 0,
    var accessToken: String = "",
    val signInType: String,
    val triOpenId: String?,
    val triAccessToken: String?,
    val userProperty: UserProperty

)
