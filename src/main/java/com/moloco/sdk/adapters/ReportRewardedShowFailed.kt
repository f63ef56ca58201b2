/*
 * Passes a rewarded ad show error to the show listener unchanged; with a null listener the error
 * goes nowhere.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

internal suspend fun reportRewardedShowFailed(listener: RewardedInterstitialAdShowListener?,
                                                    error: MolocoAdError) {
    listener?.onAdShowFailed(error)
}
