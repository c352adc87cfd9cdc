/*
 * Exposes a MaxError as an AdError, reading code and message from it on each access, and adds the
 * mediated network's own error code and message.
 */
package com.fenrilor.athana.ad.max

import com.applovin.mediation.MaxError
import com.fenrilor.athana.core.service.ad.AdError

class MaxAdError(
    private val error: MaxError
): AdError {
    override val code: Int
        get() = error.code
    override val message: String
        get() = error.message

    override val networkErrorCode: Int
        get() = error.mediatedNetworkErrorCode
    override val networkErrorMessage: String
        get() = error.mediatedNetworkErrorMessage
}
