/*
 * Bundles the inputs for one bid request into read-only properties; only bid floor, country,
 * region and user ID may be null.
 */
package com.moloco.sdk.adapter

import android.app.Activity

/**
 * Not a data class, so instances compare by identity.
 */
class BidRequestParams(
    val activity: Activity,
    val appId: String,
    val publisherId: String,
    val platformId: String,
    val adUnitId: String,
    val adUnitName: String,
    val adType: AdType,
    val bidFloor: Double?,
    val country: String?,
    val region: String?,
    val userId: String?,
    val privacySettings: MolocoPrivacy.PrivacySettings,
    val displayManagerName: String,
    val displayManagerVersion: String,
)
