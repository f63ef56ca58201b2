package com.moloco.sdk.adapters

/**
 * What a full-screen load asks for: the ad unit and the lowest price accepted, per thousand
 * impressions.
 */
data class MolocoAdRequestParams(
    val adUnitId: String,
    val bidFloor: Double,
)

/**
 * A banner load: the ad unit, the banner's size and the lowest price accepted.
 */
data class MolocoBannerAdRequestParams(
    val adUnitId: String,
    val bannerSize: MolocoBannerSize,
    val bidFloor: Double,
)
