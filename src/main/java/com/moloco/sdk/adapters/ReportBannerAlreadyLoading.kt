/*
 * Fails the banner load with an AD_LOAD_FAILED error that carries the request's ad unit id. Unlike
 * the full-screen reporters, the listener here is required, so it is always told.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdapterBannerListener

internal fun reportBannerAlreadyLoading(
    listener: MolocoAdapterBannerListener,
    params: MolocoBannerAdRequestParams,
) {
    listener.onAdLoadFailed(
        MolocoAdError(
            "MolocoCrossPromoAdapter",
            params.adUnitId,
            MolocoAdError.ErrorType.AD_LOAD_FAILED,
            "Banner ad is already loading"
        )
    )
}
