/*
 * Fails a rewarded ad load with AD_LOAD_FAILED_SDK_NOT_INIT for the request's ad unit; when the
 * listener is null, nothing is reported.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.AdLoad
import com.moloco.sdk.publisher.MolocoAdError

internal fun reportRewardedNotInitialized(
    listener: AdLoad.Listener?,
    params: MolocoAdRequestParams,
) {
    listener?.onAdLoadFailed(
        MolocoAdError(
            "MolocoCrossPromoAdapter",
            params.adUnitId,
            MolocoAdError.ErrorType.AD_LOAD_FAILED_SDK_NOT_INIT,
            "Moloco SDK is not initialized",
        ),
    )
}
