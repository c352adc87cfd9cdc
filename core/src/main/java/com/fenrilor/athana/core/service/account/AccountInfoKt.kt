/*
 * Gives each SignInType an integer API code; the exhaustive when forces a mapping for any new
 * constant.
 */
@file:JvmName("AccountInfoKt")

package com.fenrilor.athana.core.service.account

fun SignInType.toApiValue(): Int = when (this) {
    SignInType.ANONYMOUS -> 0
    SignInType.FACEBOOK -> 1
    SignInType.GOOGLE -> 3
    SignInType.GOOGLE_PLAY_GAMES -> 6
    SignInType.BY_CLIENT_SELF -> 7
}
