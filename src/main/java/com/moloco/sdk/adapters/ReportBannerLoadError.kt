/*
 * Passes the SDK's load error to the banner listener unchanged, with no wrapping.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdapterBannerListener

internal fun reportBannerLoadError(
    listener: MolocoAdapterBannerListener,
    error: MolocoAdError,
) {
    listener.onAdLoadFailed(error)
}
