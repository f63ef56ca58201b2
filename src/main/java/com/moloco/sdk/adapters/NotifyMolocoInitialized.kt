/*
 * Maps the SDK init status's initialization through toAdapterStatus and passes the result to the
 * listener, if one is given.
 */
package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.MolocoInitStatus

internal fun notifyMolocoInitialized(
    listener: MolocoAdapterInitializationListener?,
    initStatus: MolocoInitStatus,
) {
    listener?.onAdapterInitializationStatus(initStatus.initialization.toAdapterStatus())
}
