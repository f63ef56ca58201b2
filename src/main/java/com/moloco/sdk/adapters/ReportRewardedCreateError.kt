/*
 * Reports a failed rewarded ad creation as an AD_LOAD_FAILED load error for the request's ad unit,
 * sent only when a listener is given. A null create error gives the message "Ad create failed:
 * Unknown error" rather than a null.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MolocoAdError

internal fun reportRewardedCreateError(
    listener: AdLoad.Listener?,
    params: MolocoAdRequestParams,
    error: MolocoAdError.AdCreateError?,
) {
    listener?.let {
        val molocoAdError =
            MolocoAdError(
                "MolocoCrossPromoAdapter",
                params.adUnitId,
                MolocoAdError.ErrorType.AD_LOAD_FAILED,
                "Ad create failed: ${error?.description ?: "Unknown error"}",
            )
        it.onAdLoadFailed(molocoAdError)
    }
}
