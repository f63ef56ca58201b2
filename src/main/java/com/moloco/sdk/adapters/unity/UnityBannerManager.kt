/*
 * Hosts a banner in a full-screen overlay FrameLayout that starts hidden and is added over the
 * activity's content. Once initialize has attached the overlay, loadAndShowBannerAd puts the
 * banner in it and calls showBannerAd, which places the banner by a position code and shows the
 * overlay. hideBannerAd hides the overlay only. All view work runs on the UI thread, and the
 * activity is read from the provider each time.
 */
package com.moloco.sdk.adapters.unity

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.Banner
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Manages the lifecycle and presentation of a banner ad view.
 */
class UnityBannerManager(private val activityProvider: () -> Activity) {

    companion object {
        private const val TAG = "UnityBannerManager"
        /**
         * -1 puts the banner at bottom center and 0 at top center; a positive value is used as a
         * top margin in pixels.
         */
        private const val POSITION_BOTTOM = -1
        private const val POSITION_TOP = 0
    }

    /**
     * Checked and set on the UI thread, so a second initialize call does not add the overlay
     * twice.
     */
    private val isInitialized = AtomicBoolean(false)
    private val activity: Activity
        get() = activityProvider()

    /**
     * Made on first use from whichever activity the provider returns then. It is not clickable, so
     * it does not take touches itself.
     */
    private val rootView: FrameLayout by lazy {
        FrameLayout(activity).apply {
            visibility = View.GONE
            isClickable = false
        }
    }

    fun initialize() {
        activity.runOnUiThread {
            if (isInitialized.getAndSet(true)) {
                return@runOnUiThread
            }
            activity.addContentView(
                rootView,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                )
            )
        }
    }

    fun loadAndShowBannerAd(view: Banner, yPosition: Int) {
        activity.runOnUiThread {
            // Clearing first keeps the banner as the only child, which showBannerAd reads at index
            // 0.
            rootView.removeAllViews()
            rootView.addView(view)
            showBannerAd(yPosition)
        }
    }

    fun showBannerAd(yPosition: Int) {
        activity.runOnUiThread {
            if (rootView.childCount == 0) {
                MolocoLogger.warn(
                    TAG,
                    "ShowBanner was called, but the banner is not loaded. Call `loadAndShowBannerAd` first.",
                )
                return@runOnUiThread
            }

            MolocoLogger.info(TAG, "ShowBanner called with yPosition: $yPosition")

            val adView = rootView.getChildAt(0)
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )

            // Example: yPosition 120 gives top center with topMargin 120. A negative value other
            // than -1 sets no gravity and no margin.
            when (yPosition) {
                POSITION_BOTTOM -> {
                    params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                }
                POSITION_TOP -> {
                    params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                }
                // A positive value is used as the offset from the top
                else -> if (yPosition > 0) {
                    params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
                    params.topMargin = yPosition
                }
            }
            // New params are built on every call, so an earlier top margin does not carry over.
            adView.layoutParams = params
            rootView.visibility = View.VISIBLE
        }
    }

    fun hideBannerAd() {
        activity.runOnUiThread {
            // The banner stays a child, so showBannerAd can show it again without a reload.
            rootView.visibility = View.GONE
        }
    }
}
