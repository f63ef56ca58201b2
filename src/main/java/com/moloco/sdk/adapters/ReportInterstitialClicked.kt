/*
 * Forwards an interstitial click to the show listener if present; being suspend, it must be called
 * from a coroutine.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MolocoAd

internal suspend fun reportInterstitialClicked(listener: InterstitialAdShowListener?, molocoAd: MolocoAd) {
    listener?.onAdClicked(molocoAd)
}
