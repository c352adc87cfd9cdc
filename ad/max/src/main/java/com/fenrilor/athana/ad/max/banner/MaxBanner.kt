/*
 * Places a MaxAdView inside a FrameLayout supplied by the caller and drives its visibility, size,
 * alignment and teardown through the Banner interface. Each public method first stores any new
 * size or alignment in the fields. It then posts the view work to the activity's UI thread, so the
 * posted code reads the latest stored values. Once destroy sets activity to null, every later call
 * skips its UI work.
 */
package com.fenrilor.athana.ad.max.banner

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.fenrilor.athana.ad.max.ktx.toGravity
import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdSize
import com.fenrilor.athana.core.service.ad.banner.Banner

internal class MaxBanner(
    var activity: Activity?,
    private var alignment: AdAlignment,
    private var size: AdSize,
    private val adViewContainer: FrameLayout,
    private val adView: MaxAdView
) : Banner {
    override fun show() {
        activity?.runOnUiThread {
            displayBanner()
        }
    }

    override fun hide() {
        activity?.runOnUiThread {
            concealBanner()
        }
    }

    override fun updateSize(size: AdSize) {
        this.size = size
        activity ?: return

        // A height of -1 asks for the adaptive banner height
        val height = if (size.height == -1)
            MaxAdFormat.BANNER.getAdaptiveSize(size.width, activity).height else size.height
        val heightPx = AppLovinSdkUtils.dpToPx(activity, height)
        // Only the pixel height is passed along; when applySize runs, it reads the alignment from
        // the field.
        activity?.runOnUiThread { applySize(size, heightPx) }
    }

    override fun updateAlignment(alignment: AdAlignment) {
        this.alignment = alignment
        activity ?: return

        val height = if (size.height == -1)
            MaxAdFormat.BANNER.getAdaptiveSize(size.width, activity).height else size.height
        val heightPx = AppLovinSdkUtils.dpToPx(activity, height)
        // applyAlignment builds its layout params from the stored size, so the height is worked
        // out again from that size instead of being reused from an earlier call.
        activity?.runOnUiThread { applyAlignment(heightPx, alignment) }
    }

    override fun destroy() {
        activity?.runOnUiThread {
            releaseAdView()
        }
    }

    private fun displayBanner() {
        // Clearing the container first lets repeated show calls add adView again instead of
        // failing on a view that already has this parent. Any other children in the container are
        // removed as well.
        adViewContainer.removeAllViews()

        val height = if (size.height == -1)
            MaxAdFormat.BANNER.getAdaptiveSize(size.width, activity).height else size.height
        // For example, a stored height of 50 dp becomes 150 px on a screen with density 3.
        val heightPx = AppLovinSdkUtils.dpToPx(activity, height)

        adView.layoutParams = FrameLayout.LayoutParams(
            size.width,
            heightPx,
            alignment.toGravity()
        )

        adViewContainer.addView(adView)
        adViewContainer.visibility = View.VISIBLE
    }

    private fun concealBanner() {
        // Hiding detaches the view without destroying it, so a later show can add the same adView
        // again.
        adViewContainer.removeAllViews()
        adViewContainer.visibility = View.GONE
    }

    private fun applySize(size: AdSize, heightPx: Int) {
        adView.layoutParams = FrameLayout.LayoutParams(
            size.width,
            heightPx,
            alignment.toGravity()
        )
    }

    private fun applyAlignment(heightPx: Int, alignment: AdAlignment) {
        adView.layoutParams = FrameLayout.LayoutParams(
            size.width,
            heightPx,
            alignment.toGravity()
        )
    }

    private fun releaseAdView() {
        // Only adView is removed here, and the container stays visible while it still holds other
        // children.
        adViewContainer.removeView(adView)

        if (adViewContainer.childCount == 0)
            adViewContainer.visibility = View.GONE

        adView.destroy()
        // Dropping the reference means this object no longer holds on to the activity.
        activity = null
    }
}
