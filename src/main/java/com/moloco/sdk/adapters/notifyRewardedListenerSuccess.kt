/*
 * Forwards a loaded ad to the listener, doing nothing when it is null.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MolocoAd

internal fun notifyRewardedListenerSuccess(
    listener: AdLoad.Listener?,
    molocoAd: MolocoAd,
) {
    listener?.onAdLoadSuccess(molocoAd)
}
