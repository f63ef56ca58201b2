/*
 * Invoking this object tells the optional rewarded show listener the user earned a reward; a null
 * listener makes it a no-op.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

internal class RewardedUserRewardedAction(
    private val listener: RewardedInterstitialAdShowListener?,
    private val molocoAd: MolocoAd
) {
    operator fun invoke() {
        listener?.onUserRewarded(molocoAd)
    }
}
