package com.fenrilor.athana.core.utils

import com.fenrilor.athana.core.utils.ktx.toHex

import java.security.MessageDigest

object HexUtils {

    /**
     * One digest instance for all calls, one call at a time; digest() resets it after each hash.
     */
    private val md by lazy { MessageDigest.getInstance("MD5") }

    @JvmStatic
    @Synchronized
    fun md5(content: ByteArray): String {
        return md.digest(content).toHex()
    }

}
