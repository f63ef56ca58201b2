// Stand-in for the Moloco SDK's MediationType.
package com.moloco.sdk.adapter.mediation

enum class MediationType {
    CROSS_PROMO,
}
