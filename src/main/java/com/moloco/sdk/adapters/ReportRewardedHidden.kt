/*
 * Passes the rewarded ad's onAdHidden event to the show listener, if one is present.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener

internal suspend fun reportRewardedHidden(listener: RewardedInterstitialAdShowListener?, molocoAd: MolocoAd) {
    listener?.onAdHidden(molocoAd)
}
