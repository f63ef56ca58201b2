/*
 * Forwards the given error to the banner listener as is, just as reportBannerLoadError does.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoAdError
import com.moloco.sdk.publisher.MolocoAdapterBannerListener

internal fun reportBannerLoadFailed(
    listener: MolocoAdapterBannerListener,
    error: MolocoAdError,
) {
    listener.onAdLoadFailed(error)
}
