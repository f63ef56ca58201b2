/*
 * Reacts to a rewarded ad load result by updating the adapter's shared state and passing the
 * result to an optional caller listener on the adapter's main scope; both outcomes clear the
 * loading-in-progress flag.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAd
import kotlinx.coroutines.launch

internal class RewardedAdLoadListener(
    private val adapter: MolocoCrossPromoAdapter,
    private val rewarded: RewardedInterstitialAd,
    private val listener: AdLoad.Listener?
): AdLoad.Listener {

    override fun onAdLoadSuccess(molocoAd: MolocoAd) {
        MolocoLogger.info("MolocoCrossPromoAdapter", "Moloco Cross Promo adapter rewarded ad loaded successfully")
        adapter.rewardedAd = rewarded
        // The relay is launched and not awaited, so the in-progress flag below may be cleared
        // before the caller's listener runs.
        adapter.mainScope.launch {
            listener?.onAdLoadSuccess(molocoAd)
        }
        adapter.rewardedAdLoadingInProgress.set(false)
    }

    override fun onAdLoadFailed(molocoAdError: MolocoAdError) {
        MolocoLogger.warn(
            "MolocoCrossPromoAdapter",
            "Moloco Cross Promo adapter rewarded ad load failed: ${molocoAdError.description}"
        )
        adapter.mainScope.launch {
            listener?.onAdLoadFailed(molocoAdError)
        }
        adapter.rewardedAdLoadingInProgress.set(false)
        // Clears any ad stored by an earlier load.
        adapter.rewardedAd = null
    }
}
