package com.fenrilor.athana.core.utils.ktx

/**
 * Two lower-case hex digits a byte, e.g. [0x0f, 0xa0] gives "0fa0".
 */
fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
