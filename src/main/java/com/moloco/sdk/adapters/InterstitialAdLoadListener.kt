/*
 * Passes the result of an interstitial load to an optional outer listener through the adapter's
 * mainScope. It also updates the adapter's shared state: the ad it holds and its
 * loading-in-progress flag.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.InterstitialAd
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import kotlinx.coroutines.launch

class InterstitialAdLoadListener internal constructor(
    private val adapter: MolocoCrossPromoAdapter,
    private val interstitial: InterstitialAd,
    private val listener: AdLoad.Listener?,
) : AdLoad.Listener {
    override fun onAdLoadSuccess(molocoAd: MolocoAd) {
        MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter interstitial ad loaded successfully")
        // Assigned before the launch, so the adapter already holds the ad when the outer listener
        // hears of success.
        adapter.interstitialAd = interstitial
        adapter.mainScope.launch {
            listener?.onAdLoadSuccess(molocoAd)
        }
        // Cleared right after launch returns, not inside the coroutine, so the flag can already be
        // false before the outer listener runs.
        adapter.interstitialAdLoadingInProgress.set(false)
    }

    override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
        MolocoLogger.warn(
            "MolocoCrossPromoAdapter",
            "Moloco Cross Promo adapter interstitial ad load failed: ${molocoAdError.description}",
        )
        adapter.mainScope.launch {
            listener?.onAdLoadFailed(molocoAdError)
        }
        adapter.interstitialAdLoadingInProgress.set(false)
        // On failure, any interstitial the adapter held before is dropped.
        adapter.interstitialAd = null
    }
}
