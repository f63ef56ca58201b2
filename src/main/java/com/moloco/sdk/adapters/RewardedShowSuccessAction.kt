/*
 * Invoking this object reports a successful ad show to the optional rewarded listener; a null
 * listener makes it a no-op.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

internal class RewardedShowSuccessAction(
    private val listener: RewardedInterstitialAdShowListener?,
    private val molocoAd: MolocoAd
) {
    operator fun invoke() {
        listener?.onAdShowSuccess(molocoAd)
    }
}
