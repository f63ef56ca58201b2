package com.moloco.sdk.adapters

import com.moloco.sdk.publisher.Initialization

/**
 * The adapter's initialization state as the publisher sees it.
 */
enum class MolocoAdapterStatus {
    NOT_INITIALIZED,
    INITIALIZED,
    FAILED,
}

/**
 * Receives the adapter's status once initialize() has an answer.
 */
fun interface MolocoAdapterInitializationListener {
    fun onAdapterInitializationStatus(status: MolocoAdapterStatus)
}

/**
 * A null status means the SDK has not answered yet.
 */
internal fun Initialization?.toAdapterStatus(): MolocoAdapterStatus = when (this) {
    Initialization.SUCCESS -> MolocoAdapterStatus.INITIALIZED
    Initialization.FAILURE -> MolocoAdapterStatus.FAILED
    null -> MolocoAdapterStatus.NOT_INITIALIZED
}
