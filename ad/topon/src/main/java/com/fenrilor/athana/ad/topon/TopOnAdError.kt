/*
 * Exposes an ATSDK error through the shared AdError interface, reading code, description, platform
 * code and full error info live from the wrapped object.
 */
package com.fenrilor.athana.ad.topon

import com.fenrilor.athana.core.service.ad.AdError

class TopOnAdError(internal val error: com.anythink.core.api.AdError): AdError {
    override val code: Int
        get() = error.code.toInt()

    override val message: String
        get() = error.desc

    override val networkErrorCode: Int
        get() = error.platformCode.toInt()

    override val networkErrorMessage: String
        get() = error.fullErrorInfo
}
