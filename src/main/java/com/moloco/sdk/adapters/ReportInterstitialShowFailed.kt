/*
 * Passes a show error to the interstitial show listener as is; with a null listener the error is
 * dropped.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MolocoAdError

internal suspend fun reportInterstitialShowFailed(listener: InterstitialAdShowListener?,
                                                    error: MolocoAdError) {
    listener?.onAdShowFailed(error)
}
