/*
 * Maps each AdAlignment to a vertical edge flag combined with a horizontal position flag, for use
 * as the banner's FrameLayout gravity. START and END follow the layout direction, so they swap
 * sides in right-to-left layouts.
 */
package com.fenrilor.athana.ad.max.ktx

import android.view.Gravity
import com.fenrilor.athana.core.service.ad.AdAlignment

internal fun AdAlignment.toGravity(): Int = when (this) {
    AdAlignment.TOP_START -> Gravity.TOP or Gravity.START
    AdAlignment.TOP_CENTER -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
    AdAlignment.TOP_END -> Gravity.TOP or Gravity.END
    AdAlignment.BOTTOM_START -> Gravity.BOTTOM or Gravity.START
    AdAlignment.BOTTOM_CENTER -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    AdAlignment.BOTTOM_END -> Gravity.BOTTOM or Gravity.END
}
