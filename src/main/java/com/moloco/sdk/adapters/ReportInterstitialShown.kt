/*
 * Reports a successful interstitial show through onAdShowSuccess, if a show listener is present.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MolocoAd

internal suspend fun reportInterstitialShown(listener: InterstitialAdShowListener?, molocoAd: MolocoAd) {
    listener?.onAdShowSuccess(molocoAd)
}
