/*
 * Hands the SDK's load error to the load listener unchanged; with a null listener it is dropped.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MolocoAdError

internal fun reportRewardedLoadError(
    listener: AdLoad.Listener?,
    error: MolocoAdError,
) {
    listener?.onAdLoadFailed(error)
}
