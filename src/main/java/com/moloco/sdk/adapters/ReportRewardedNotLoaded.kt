package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

/**
 * Reports a "not loaded" show failure to the listener, if there is one.
 * */
internal suspend fun reportRewardedNotLoaded(listener: RewardedInterstitialAdShowListener?) {
    // The message is the error type's own description, tagged with the adapter name and
    // "RewardedAd".
    listener?.onAdShowFailed(
        MolocoAdError(
            "MolocoCrossPromoAdapter",
            "RewardedAd",
            MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED,
            MolocoAdError.ErrorType.AD_SHOW_ERROR_NOT_LOADED.description
        )
    )
}
