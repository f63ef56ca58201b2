/*
 * Reports FAILED to the listener, if there is one, without looking at any SDK state.
 */
package com.moloco.sdk.adapters

internal fun reportInitAborted(listener: MolocoAdapterInitializationListener?) {
    listener?.onAdapterInitializationStatus(
        MolocoAdapterStatus.FAILED
    )
}
