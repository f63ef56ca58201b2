package com.moloco.sdk.adapter

/** Supported ad formats. */
sealed class AdType {
    /**
     * Banner ad type.
     * @param wDp width in density-independent pixels.
     * @param hDp height in density-independent pixels.
     */
    class Banner(
        val wDp: Int,
        val hDp: Int
    ) : AdType()

    /** Interstitial ad type. */
    object Interstitial : AdType()

    /** Rewarded ad type. */
    object Rewarded : AdType()
}
