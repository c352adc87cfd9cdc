/*
 * Maps each of the six banner alignments to Android Gravity flags, combining a vertical edge with
 * a horizontal position for use as FrameLayout.LayoutParams gravity.
 */
package com.fenrilor.athana.ad.topon.banner

import android.view.Gravity
import com.fenrilor.athana.core.service.ad.AdAlignment

fun AdAlignment.toGravity(): Int = when (this) {
    AdAlignment.TOP_START -> Gravity.TOP or Gravity.START
    AdAlignment.TOP_CENTER -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
    AdAlignment.TOP_END -> Gravity.TOP or Gravity.END
    AdAlignment.BOTTOM_START -> Gravity.BOTTOM or Gravity.START
    AdAlignment.BOTTOM_CENTER -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    AdAlignment.BOTTOM_END -> Gravity.BOTTOM or Gravity.END
}
