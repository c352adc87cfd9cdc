/*
 * Contract for the implementation that ServiceLoader discovers; AccountService forwards init,
 * currentUser, sign-in and sign-out to it.
 */
package com.fenrilor.athana.core.service.account

interface AccountServiceProvider {
    fun init(config: Map<String, Any>?)
    fun currentUser(): AccountInfo?
    fun signInWith(signInType: SignInType, extra: Map<String, Any>?, callback: AccountResponseListener<AccountInfo>)
    fun signOut(callback: AccountResponseListener<Unit>)
}
