/*
 * Holds process-wide SDK settings that initialize sets only once, so later calls are ignored and
 * the first debug flag and class loader stay in effect.
 */
package com.fenrilor.athana.core.service

object ServiceInitialConfig {

    private var _initialized: Boolean = false

    private var _debug: Boolean = false
    val debug: Boolean
        get() = _debug

    private var _classLoader: ClassLoader? = null
    val classLoader: ClassLoader?
        get() = _classLoader

    @JvmStatic
    fun initialize(debug: Boolean, classLoader: ClassLoader?) {

        if (_initialized) return
        _initialized = true

        _debug = debug
        _classLoader = classLoader
    }

}
