package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.InterstitialAdShowListener
import com.moloco.sdk.publisher.MolocoAdError

/**
 * Reports a "not loaded" show failure to the listener, if there is one.
 * */
internal suspend fun reportInterstitialNotLoaded(listener: InterstitialAdShowListener?) {
    // The message is the error type's own description, tagged with the adapter name and
    // "InterstitialAd".
    listener?.onAdShowFailed(
        MolocoAdError(
            "MolocoCrossPromoAdapter",
            "InterstitialAd",
            MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED,
            MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED.description
        )
    )
}
