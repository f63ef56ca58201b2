/*
 * Sends the adapter's current sdkInitStatus, mapped by toAdapterStatus, to the listener if
 * present.
 */
package com.moloco.sdk.adapters

internal fun reportAlreadyInitialized(
    listener: MolocoAdapterInitializationListener?,
    adapter: MolocoCrossPromoAdapter,
) {
    listener?.onAdapterInitializationStatus(adapter.sdkInitStatus.toAdapterStatus())
}
