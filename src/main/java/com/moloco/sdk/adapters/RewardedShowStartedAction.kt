/*
 * Invoking this object tells the optional rewarded show listener that the ad's video started; a
 * null listener makes it a no-op.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

internal class RewardedShowStartedAction(
    private val listener: RewardedInterstitialAdShowListener?,
    private val molocoAd: MolocoAd
) {
    operator fun invoke() {
        listener?.onRewardedVideoStarted(molocoAd)
    }
}
