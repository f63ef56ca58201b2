/*
 * Passes the interstitial's onAdHidden event to the show listener, if one is present.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MolocoAd

internal suspend fun reportInterstitialHidden(listener: InterstitialAdShowListener?, molocoAd: MolocoAd) {
    listener?.onAdHidden(molocoAd)
}
