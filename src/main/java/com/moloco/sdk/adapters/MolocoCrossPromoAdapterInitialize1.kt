package com.moloco.sdk.adapters

/**
 * Always reports FAILED whatever the state; a null listener receives nothing.
 */
internal fun MolocoCrossPromoAdapterInitialize1(listener: MolocoAdapterInitializationListener?) {
    listener?.onAdapterInitializationStatus(
        MolocoAdapterStatus.FAILED
    )
}
