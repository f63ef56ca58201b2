/*
 * Tells the banner listener that the load succeeded, passing on the MolocoAd and the Banner it was
 * given.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.Banner
import com.moloco.sdk.publisher.MolocoAd
import com.moloco.sdk.publisher.MolocoAdapterBannerListener

internal fun reportBannerLoaded(
    listener: MolocoAdapterBannerListener,
    molocoAd: MolocoAd,
    banner: Banner,
) {
    listener.onAdLoaded(molocoAd, banner)
}
