/*
 * Wraps an ad banner view in a host FrameLayout and sizes it from dp values. Public methods update
 * state on the caller's thread and post view work to the activity's UI thread through the
 * companion helpers. After destroy clears activity, later posts are skipped.
 */
package com.fenrilor.athana.ad.topon.banner

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.banner.api.ATBannerView
import com.fenrilor.athana.core.service.ad.AdAlignment
import com.fenrilor.athana.core.service.ad.AdSize
import com.fenrilor.athana.core.service.ad.banner.Banner

class TopOnBanner(
    private var activity: Activity?, private var alignment: AdAlignment, private var size: AdSize, val adViewContainer: FrameLayout, val adView: ATBannerView
) : Banner {

    companion object {
        /**
         * Clearing the container first keeps the ad view from being added twice. Width -1 means
         * full screen width, or -1 (match_parent) without an activity. Height -1 means
         * wrap_content for layout, yet the extras report 50 dp so the SDK gets a concrete height.
         * Example at density 2: size 320x-1 gives width 640, wrap_content height, key_height 100.
         */
        private fun displayBanner(banner: TopOnBanner) {
            banner.adViewContainer.removeAllViews()
            val width = if (banner.size.width == AdSize.WIDTH_MAX) {
                banner.activity?.resources?.displayMetrics?.widthPixels ?: ViewGroup.LayoutParams.MATCH_PARENT
            } else banner.toPixels(banner.size.width)
            val height = if (banner.size.height == -1) ViewGroup.LayoutParams.WRAP_CONTENT
            else banner.toPixels(banner.size.height)
            val extra = HashMap<String, Any>()
            extra["key_width"] = width
            extra["key_height"] = banner.toPixels(if (banner.size.height == -1) 50 else banner.size.height)
            banner.adView.setLocalExtra(extra)
            banner.adView.layoutParams = FrameLayout.LayoutParams(
                width, height, banner.alignment.toGravity()
            )
            banner.adViewContainer.addView(banner.adView)
            banner.adViewContainer.visibility = FrameLayout.VISIBLE
        }
        /**
         * Removing the view means show must add it again and rebuild its layout params.
         */
        private fun hideBanner(banner: TopOnBanner) {
            banner.adViewContainer.removeAllViews()
            banner.adViewContainer.visibility = FrameLayout.GONE
        }
        private fun applyLayoutSize(banner: TopOnBanner, width: Int, height: Int) {
            banner.adView.layoutParams = FrameLayout.LayoutParams(
                width, height, banner.alignment.toGravity()
            )
        }
        private fun applyLayoutAlignment(banner: TopOnBanner, width: Int, height: Int, alignment: AdAlignment) {
            banner.adView.layoutParams = FrameLayout.LayoutParams(
                width, height, alignment.toGravity()
            )
        }
        /**
         * Only this ad view is removed, so the container stays visible while other children
         * remain.
         */
        private fun destroyBanner(banner: TopOnBanner) {
            banner.adViewContainer.removeView(banner.adView)
            if (banner.adViewContainer.childCount == 0) {
                banner.adViewContainer.visibility = FrameLayout.GONE
            }
            banner.adView.destroy()
            banner.activity = null
        }
    }

    override fun show() {
        activity?.runOnUiThread { displayBanner(this) }
    }

    override fun hide() {
        activity?.runOnUiThread { hideBanner(this) }
    }

    /**
     * Computes width, height and extras the same way displayBanner does. The extras are set on the
     * calling thread, and only the layout params are posted.
     */
    override fun updateSize(size: AdSize) {
        this.size = size
        val width = if (size.width == AdSize.WIDTH_MAX) {
            activity?.resources?.displayMetrics?.widthPixels ?: ViewGroup.LayoutParams.MATCH_PARENT
        } else toPixels(size.width)
        val height = if (size.height == -1) ViewGroup.LayoutParams.WRAP_CONTENT
        else toPixels(size.height)
        val extra = HashMap<String, Any>()
        extra["key_width"] = width
        extra["key_height"] = toPixels(if (size.height == -1) 50 else size.height)
        adView.setLocalExtra(extra)
        activity?.runOnUiThread { applyLayoutSize(this, width, height) }
    }

    /**
     * Width and height come from the stored size, so only the gravity changes.
     */
    override fun updateAlignment(alignment: AdAlignment) {
        this.alignment = alignment
        val width = if (size.width == AdSize.WIDTH_MAX) {
            activity?.resources?.displayMetrics?.widthPixels ?: ViewGroup.LayoutParams.MATCH_PARENT
        } else toPixels(size.width)
        val height = if (size.height == -1) ViewGroup.LayoutParams.WRAP_CONTENT
        else toPixels(size.height)
        val extra = HashMap<String, Any>()
        extra["key_width"] = width
        extra["key_height"] = toPixels(if (size.height == -1) 50 else size.height)
        adView.setLocalExtra(extra)
        activity?.runOnUiThread { applyLayoutAlignment(this, width, height, alignment) }
    }

    override fun destroy() {
        activity?.runOnUiThread { destroyBanner(this) }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. Without an activity, density 1 is
     * assumed. Example: 50 dp at density 2.75 gives 137.5 + 0.5, which is 138.
     */
    private fun toPixels(dp: Int): Int {
        val density = activity?.resources?.displayMetrics?.density ?: 1f
        return (dp * density + 0.5f).toInt()
    }

}
