/*
 * Fails a banner load with AD_LOAD_FAILED_SDK_NOT_INIT, a different type from the AD_LOAD_FAILED
 * of the other banner failures, and names the request's ad unit.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdapterBannerListener

internal fun reportBannerNotInitialized(
    listener: MolocoAdapterBannerListener,
    params: MolocoBannerAdRequestParams,
) {
    listener.onAdLoadFailed(
        MolocoAdError(
            "MolocoCrossPromoAdapter",
            params.adUnitId,
            MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT,
            "Moloco SDK is not initialized"
        )
    )
}
