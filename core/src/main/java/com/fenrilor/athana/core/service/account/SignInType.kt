package com.fenrilor.athana.core.service.account

/**
 * A new constant needs a branch in toApiValue, whose when must be exhaustive.
 */
enum class SignInType {

    /**
     * 匿名登入
     */
    ANONYMOUS,

    /**
     * Google 登入
     */
    GOOGLE,

    /**
     * Facebook 登入
     */
    FACEBOOK,

    /**
     * Google Play Games 登入
     */
    GOOGLE_PLAY_GAMES,

    /**
     * "BY CLIENT SELF" 登入
     */
    BY_CLIENT_SELF

}
