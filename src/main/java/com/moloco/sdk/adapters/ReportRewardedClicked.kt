/*
 * Forwards a rewarded ad click to the show listener if present; being suspend, it needs a
 * coroutine.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

internal suspend fun reportRewardedClicked(listener: RewardedInterstitialAdShowListener?, molocoAd: MolocoAd) {
    listener?.onAdClicked(molocoAd)
}
