package com.moloco.sdk.adapters

/**
 * Banner sizes the adapter can create: REGULAR is the phone banner, TABLET the wide one, MREC the
 * medium rectangle.
 */
enum class MolocoBannerSize {
    REGULAR,
    TABLET,
    MREC,
}
