/*
 * Reports a failed banner creation as an AD_LOAD_FAILED load error for the request's ad unit. A
 * null create error is not replaced, so the message then reads "Ad create failed: null".
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdapterBannerListener

internal fun reportBannerCreateError(
    listener: MolocoAdapterBannerListener,
    params: MolocoBannerAdRequestParams,
    error: MolocoAdError.AdCreateError?,
) {
    listener.onAdLoadFailed(
        MolocoAdError(
            "MolocoCrossPromoAdapter",
            params.adUnitId,
            MolocoAdError.ErrorType.AD_LOAD_FAILED,
            "Ad create failed: ${error?.description}"
        )
    )
}
